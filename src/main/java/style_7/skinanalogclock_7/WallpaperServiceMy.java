/*
 * Hands the wallpaper framework a new canvas-drawing ClockSurfaceEngine each time it creates an
 * engine.
 */
package style_7.skinanalogclock_7;

import android.service.wallpaper.WallpaperService;

import app.gartavo.ClockSurfaceEngine;

/** The canvas live wallpaper. */
public class WallpaperServiceMy extends WallpaperService {
    @Override
    public Engine onCreateEngine() {
        return new ClockSurfaceEngine(this);
    }
}
