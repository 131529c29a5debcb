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

    /**
     * The value is whole + fraction / 10^n, where n is the digit count of fraction, so leading
     * zeros of a fraction cannot be stored.
     */
    public FixedPoint(int whole, int fraction) {
        this.whole = whole;
        this.fraction = fraction;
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
        // into whole 7 and fraction 5. Large values can overflow int.
        String i1;
        i1 = Integer.toString((whole * pow10(
                        digitCount(fraction)) + fraction) * val);
        String i2 = i1.substring(0, i1.length() - digitCount(fraction));
        String i3 = i1.substring(i2.length(), i1.length());
   
        FixedPoint result = new FixedPoint((i2.length() == 0) ? 0 : Integer.parseInt(i2),
        (i3.length() == 0) ? 0 : Integer.parseInt(i3));
        return result;
    }

	
	/**
     * Округление дробной части
     * 
     * @return округлённое целое значение
     */
    public final int round() {
        // Only the first digit of the fraction decides: 5 or more rounds up.
        int res;
        res = Integer.parseInt(Integer.toString(fraction).substring(0, 1));
        
        if (res>=5) {
            return (whole + 1);
        }
        else return (whole);
    }

    private static int digitCount(int value) {
        // A zero fraction has no digits, so scale uses a factor of 1 for it.
        if (value == 0) {
            return 0;
        }
        int count;
        String str = null;
        str = Integer.toString(value);
        count = str.length();
        return count;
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
