/*
 * Provides a small and a large bold font as constants to implementing classes.
 */
import javax.microedition.lcdui.Font;

public interface Assets {
    Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    Font largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
}
