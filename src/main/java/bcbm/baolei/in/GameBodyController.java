package bcbm.baolei.in;

/**
 * The state of one GameBody.
 */
class GameBodyController extends GameController {

	final GameBody body;

	GameBodyController(GameBody body) {
		// The body is fixed for the life of this controller.
		this.body = body;
	}
}
