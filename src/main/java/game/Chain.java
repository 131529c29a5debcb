/*
 * Animates ten Brick links in two phases, one step per advance call. Links 0 and 1 start at x 0
 * and 95 on row 113 and close in by 5 px each per step while rising. Once their gap is 5 px or
 * less, links 2 to 9 are placed on link 0 and fly off in arcs, 2 to 5 leftward and 6 to 9
 * rightward. When all eight have left the area, reset starts the cycle again.
 */
package game;

import java.util.Random;

final class Chain extends GameObject {
	public int[] pull;
	/**
	 * Per-link upward step; each advance lowers it by the matching drag, so a link rises, slows
	 * and then falls.
	 */
	public int[] speed;
	public int[] drag;
	public int tick;
	public Brick[] links;
	public boolean settled;
	
	
	public Chain() {
		this.pull = new int[10];
		this.speed = new int[10];
		this.drag = new int[10];
		this.links = new Brick[10];
	}
	
	public final void reset() {
		this.tick = 0;
		this.settled = false;
		Random random = new Random(System.currentTimeMillis());

		for(int index = 0; index < 10; ++index) {
			this.links[index] = new Brick(); this.drag[index] = 1;
			this.links[index].state = Math.abs(random.nextInt() % 7);
		}

		this.links[0].posX = 0;
		this.links[1].posX = 95;
		this.links[0].posY = 113;
		this.links[1].posY = 113;
		this.pull[0] = 5;
		this.pull[1] = 5;
		this.pull[2] = 2;
		this.pull[3] = 6;
		this.pull[4] = 6;
		this.pull[5] = 2;
		this.pull[6] = 2;
		this.pull[7] = 6;
		this.pull[8] = 6;
		this.pull[9] = 2;
		this.speed[0] = 10;
		this.speed[1] = 10;
		this.speed[2] = 10;
		this.speed[3] = 6;
		this.speed[4] = 1;
		this.speed[5] = -3;
		this.speed[6] = 10;
		this.speed[7] = 6;
		this.speed[8] = 1;
		this.speed[9] = -3;
	}

	public final void advance() {
		// Links move only while tick is 0; a nonzero tick is just counted up.
		if(this.tick == 0) {
			int index;
			if(this.settled) {
				byte allGone = 1;
				for(index = 2; index < 10; ++index) {
					if(index > 5) {
						this.links[index].posX += this.pull[index];
					} else {
						this.links[index].posX -= this.pull[index];
					}

					this.links[index].posY -= this.speed[index];
					// A link counts as gone once past x 128 or y 128 or left of x -11.
					if(this.links[index].posX > 128 || this.links[index].posY > 128 || this.links[index].posX < -11) {
						this.links[index].state = -1;
					}

					if(this.links[index].state != -1) {
						allGone = 0;
					}

					this.speed[index] -= this.drag[index];
				}

				if(allGone == 1) {
					this.reset();
				}

			} else {
				this.links[0].posX += this.pull[0];
				this.links[1].posX -= this.pull[1];
				this.links[0].posY -= this.speed[0];
				this.links[1].posY -= this.speed[1];
				this.speed[0] -= this.drag[0];
				this.speed[1] -= this.drag[1];
				// Worked: the gap starts at 95 and shrinks by 10 per step, so after 9 steps it is
				// 5, which meets pull[0] and starts the burst.
				if(Math.abs(this.links[0].posX - this.links[1].posX) <= this.pull[0]) {
					this.settled = true;

					for(index = 2; index < 10; ++index) {
						this.links[index].posX = this.links[0].posX;
						this.links[index].posY = this.links[0].posY;
					}

				}
			}
		} else {
			++this.tick;
		}
	}
}
