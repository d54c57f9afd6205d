/*
 * Acts as a plain holder for loaded graphics, fonts and sounds: atlas image regions, a list of
 * ball regions, two bitmap fonts and four sound effects. Every field is public and starts null, so
 * code that reads a field must run after something assigns it, or it gets null.
 */
package com.game.flow.model;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.utils.Array;

public class Resource {

	public AtlasRegion circle = null;
	public AtlasRegion iconLevelPassed = null;
	public AtlasRegion iconLevelPerfected = null;
	public AtlasRegion iconLevelLocked = null;
	public AtlasRegion packChooseBtnBackground = null;
	public AtlasRegion background = null;
	public AtlasRegion roundButtonBgGreen = null;
	public AtlasRegion backButtonIcon = null;
	public AtlasRegion levelBg = null;
	public AtlasRegion backgroundImage = null;
	public AtlasRegion levelTitleBg = null;
	public AtlasRegion gridBg = null;
	public AtlasRegion blank = null;
	public AtlasRegion roundButtonBgBlue = null;
	public AtlasRegion prev = null;
	public AtlasRegion next = null;
	public AtlasRegion retry = null;
	public AtlasRegion rectButtonBgBlue = null;
	public AtlasRegion levelLandscape = null;
	public AtlasRegion rectButtonBgBlank = null;
	public AtlasRegion dialogBg = null;
	public AtlasRegion roundButtonBgDisable = null;
	public AtlasRegion helpButton = null;
	public AtlasRegion soundOpenButton = null;
	public AtlasRegion soundCloseButton = null;
	public AtlasRegion flowTitle = null;
	public AtlasRegion levelTtitle = null;
	public AtlasRegion timeTiralTitle = null;
	public AtlasRegion boardSizeTitle = null;
	public AtlasRegion helpTitle = null;

	/**
	 * Starts null like the other fields, so it must be assigned before any index is read from it.
	 */
	public Array<AtlasRegion> ballList = null;
	/**
	 * The fonts and the sounds below are libGDX Disposable objects, so whichever code creates them
	 * must dispose them, because this class never frees anything.
	 */
	public BitmapFont levelTextfont = null;
	public BitmapFont titleTextfont = null;
	
	// info panels
	public AtlasRegion freeplayInfoPanel = null;
	public AtlasRegion timeTrialInfoPanel = null;
	
	public Sound forwardSound = null;
	public Sound backSound = null;
	public Sound flowSound = null;
	public Sound passLevelSound = null;
	
	
}
