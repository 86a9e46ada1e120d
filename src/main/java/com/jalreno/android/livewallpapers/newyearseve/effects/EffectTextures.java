/*
 * Keeps one Texture per asset path in a static map shared by all effects. The map is emptied
 * whenever Gdx.app is no longer the recorded owner, so textures made for an earlier application
 * are never returned.
 */
package com.jalreno.android.livewallpapers.newyearseve.effects;

import java.util.HashMap;
import java.util.Map;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;

/**
 * The effects are rebuilt on every preference load, so their textures are loaded once per
 * application (GL context) and shared, not once per effect.
 */
final class EffectTextures {

	/**
	 * The application the cached textures were made for; it is compared by identity on every get.
	 */
	private static Application owner;
	private static final Map<String, Texture> textures = new HashMap<String, Texture>();

	private EffectTextures() {
	}

	/**
	 * Synchronized because owner and the map are static state shared by every caller.
	 */
	static synchronized Texture get(String path) {
		if (owner != Gdx.app) {
			// the textures of an ended application died with its GL context
			textures.clear();
			owner = Gdx.app;
		}
		Texture texture = textures.get(path);
		if (texture == null) {
			texture = new Texture(Gdx.files.internal(path));
			textures.put(path, texture);
		}
		return texture;
	}
}
