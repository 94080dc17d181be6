import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The ammunition lying on the field. Each entry of xs, ys, states and types is empty (state 0)
 * or a pickup (state 1) of weapon type 1 to 4. An empty entry is laid again every PACE frames,
 * at a random point of the open field; walking over a pickup adds AMOUNT rounds to its slot (a
 * grenade pickup GRENADES), never past 98, arms that weapon and empties the entry.
 */
final class ShotManager{
	private static final int PACE = 60;

	private static final int AMOUNT = 20;

	private static final int GRENADES = 3;

	private BattleCanvas battleCanvas;

	Image shotImage1, shotImage2, shotImage3, shotImage4;

	int[] xs, ys, states, types;

	private Random random = new Random();

	ShotManager(BattleCanvas battleCanvas){
		this.battleCanvas = battleCanvas;
	}

	/** Lays, draws and picks up the entries; called on every battle paint. */
	void renderAndHit(Graphics g, int frame, int cameraX, int cameraY, int playerX, int playerY){
		for (int i = 0; i < states.length; i++){
			if (states[i] == 0){
				// The entries are laid half a pace apart.
				if (frame % PACE == i * PACE / states.length){
					types[i] = 1 + Math.abs(random.nextInt() % 4);
					xs[i] = 40 + Math.abs(random.nextInt() % 401);
					ys[i] = 70 + Math.abs(random.nextInt() % 211);
					states[i] = 1;
				}
				continue;
			}
			Image image = types[i] == 1 ? shotImage1 : types[i] == 2 ? shotImage2 : types[i] == 3 ? shotImage3 : shotImage4;
			g.drawImage(image, xs[i] - cameraX, ys[i] - cameraY, Graphics.HCENTER | Graphics.VCENTER);
			// The player touches a pickup when their centres are within about half a sprite.
			if (Math.abs(playerX - xs[i]) < 16 && Math.abs(playerY - ys[i]) < 20){
				int slot = types[i] - 1;
				battleCanvas.slotCounts[slot] = Math.min(98, battleCanvas.slotCounts[slot] + (types[i] == 4 ? GRENADES : AMOUNT));
				battleCanvas.weaponIndex = types[i];
				states[i] = 0;
			}
		}
	}
}
