import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Text drawn from a glyph sheet: one image holding the printable ASCII characters 32 to 127 in
 * rows of equal cells, so every character takes the same width.
 */
final class BitmapFont{
	private Image sheet;

	private int columns;

	private int cellWidth;

	private int cellHeight;

	/** Loads a glyph sheet whose rows hold perRow characters each. */
	static BitmapFont load(String resource, int perRow) throws IOException{
		BitmapFont font = new BitmapFont();
		font.sheet = Image.createImage(resource);
		font.columns = perRow;
		font.cellWidth = font.sheet.getWidth() / perRow;
		font.cellHeight = font.sheet.getHeight() / ((96 + perRow - 1) / perRow);
		return font;
	}

	/**
	 * Draws text at x, y placed by the anchor's LEFT, HCENTER or RIGHT and TOP or BOTTOM bits.
	 * A null text draws nothing; characters outside the sheet leave a blank cell.
	 */
	void drawText(Graphics g, String text, int x, int y, int anchor){
		if (text == null)
			return;
		if ((anchor & Graphics.HCENTER) != 0)
			x -= text.length() * cellWidth / 2;
		else if ((anchor & Graphics.RIGHT) != 0)
			x -= text.length() * cellWidth;
		if ((anchor & Graphics.BOTTOM) != 0)
			y -= cellHeight;
		for (int i = 0; i < text.length(); i++){
			int cell = text.charAt(i) - 32;
			if (cell >= 0 && cell < 96)
				g.drawRegion(sheet, cell % columns * cellWidth, cell / columns * cellHeight, cellWidth, cellHeight,
						Sprite.TRANS_NONE, x + i * cellWidth, y, Graphics.TOP | Graphics.LEFT);
		}
	}
}
