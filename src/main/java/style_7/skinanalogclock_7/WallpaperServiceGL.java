/*
 * Gives the wallpaper framework a new GartaVoEngine each time it asks for an engine.
 */
package style_7.skinanalogclock_7;

import android.service.wallpaper.WallpaperService;

import app.gartavo.GartaVoEngine;

/** The GL live wallpaper. */
public class WallpaperServiceGL extends WallpaperService {
    @Override
    public Engine onCreateEngine() {
        return new GartaVoEngine(this);
    }
}
