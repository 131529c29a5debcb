package game;

/**
 * Объект класса <code>FixedPoint</code> является представлением вещественного числа
 * с фиксированной точностью. Поддерживается вычисление фиксированной точностью
 * посредством строчной арифметики. Кроме того поддерживается возможность округления
 * получаемых значений.
 * 
 */
public final class FixedPoint {

    public int whole;
    public int fraction;
    /** Digits of fraction, its leading zeros included. */
    private int digits;

    /**
     * The value is whole + fraction / 10^n, where n is the digit count of fraction. A product
     * keeps the digit count of what was scaled: 1.51 * 2 is whole 3 and fraction 2 of two
     * digits, 3.02.
     */
    public FixedPoint(int whole, int fraction) {
        this.whole = whole;
        this.fraction = fraction;
        this.digits = digitCount(fraction);
    }

    /**
    * Масштабирование арифметическим множителем 
    * 
    * @param val - множитель
    * 
    * @return - произведение
    */
    public final FixedPoint scale(int val) {
        // Multiplies using digits: whole 2, fraction 5, val 3 gives (2*10+5)*3 = 75, which splits
        // into whole 7 and fraction 5. Large values can overflow int. The product's digits are
        // padded with zeros to more than the fraction's, so 0.25 * 0 splits "000" into 0 and 00.
        int product = (whole * pow10(digits) + fraction) * val;
        String productDigits = Integer.toString(Math.abs(product));
        while (productDigits.length() <= digits) {
            productDigits = "0" + productDigits;
        }
        String wholeDigits = productDigits.substring(0, productDigits.length() - digits);
        String fractionDigits = productDigits.substring(wholeDigits.length(), productDigits.length());
   
        FixedPoint result = new FixedPoint((wholeDigits.length() == 0) ? 0 : Integer.parseInt(wholeDigits),
        (fractionDigits.length() == 0) ? 0 : Integer.parseInt(fractionDigits));
        result.digits = digits;
        // A negative product keeps a positive fraction below a lower whole: -7.5 is -8 + 0.5.
        if (product < 0) {
            result.whole = -result.whole - (result.fraction == 0 ? 0 : 1);
            result.fraction = (result.fraction == 0) ? 0 : pow10(digits) - result.fraction;
        }
        return result;
    }

	
	/**
     * Округление дробной части
     * 
     * @return округлённое целое значение
     */
    public final int round() {
        // Only the first digit of the fraction, a leading zero included, decides: 5 or more
        // rounds up.
        int firstDigit = fraction / pow10(digits - 1);
        
        if (firstDigit >= 5) {
            return (whole + 1);
        }
        else return (whole);
    }

    private static int digitCount(int value) {
        // A zero fraction has no digits, so scale uses a factor of 1 for it.
        if (value == 0) {
            return 0;
        }
        return Integer.toString(value).length();
    }

    private static int pow10(int power) {
        int i, result;
        result = 1;
        for (i = 0; i < power; i++) {
            result *= 10;
        }
        return result;
    }

}
