package lansavan.cd.sdk.tools;

public class NormalDefine {
    /**
     * The system font size, reported to analytics as "larger", "smaller" or "normal".
     */
    public enum GameFontSize {
        /**
         * Tools.getFontSize gives LARGE above fontScale 1.0, SMALL below it, NORMAL only at
         * exactly 1.0.
         */
        FONT_LARGE,
        FONT_SMALL,
        FONT_NORMAL
    }
}
