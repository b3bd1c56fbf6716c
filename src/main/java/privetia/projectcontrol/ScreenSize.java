/*
 * Screen width and height in pixels, held in static fields for layout.
 */
package privetia.projectcontrol;

public class ScreenSize {
    public static int width = 240;
    public static int height = 299;
}
