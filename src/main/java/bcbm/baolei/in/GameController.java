package bcbm.baolei.in;

/**
 * The game's state, when it was entered and the updates since.
 */
class GameController {

	int state;
	long stateTime;
	int frame;

	void setState(int state) {
		this.state = state;
		stateTime = System.currentTimeMillis();
		// frame counts the update calls made since this state was entered.
		frame = 0;
	}

	void start(int state) {
		setState(state);
	}

	void update() {
		frame++;
	}
}
