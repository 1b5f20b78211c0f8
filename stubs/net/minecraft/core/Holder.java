// Stand-in for Minecraft's Holder (the game can't be had here): a registry entry and its tags.
package net.minecraft.core;

import java.util.Set;

import net.minecraft.tags.TagKey;

public record Holder<T>(Set<TagKey<T>> tags) {
	public boolean is(TagKey<T> tag) {
		return tags.contains(tag);
	}
}
