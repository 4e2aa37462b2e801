/*
 * A live wallpaper service that gives each engine a new EarthRenderer, with all of them drawing
 * the same shared EarthModel.
 */
package com.beldaria.bluemarble;

import com.beldaria.glutils.GLESRenderer;
import com.beldaria.glutils.wallpaper.GLESWallpaperService;

public class EarthWallpaperService extends GLESWallpaperService {

    public EarthWallpaperService() {
        super();
    }

    @Override
    public GLESRenderer getNewRenderer(GLESWallpaperService.OpenGLES2Engine engine) {
        return new EarthRenderer(this);
    }
}
