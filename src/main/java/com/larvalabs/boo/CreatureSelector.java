/*
 * Tracks the current selection and when it was made, and tells every other creature when one is
 * selected. While current is set and is not except, pickNext returns it nine times in ten and
 * otherwise draws at random. isSelectionActive clears current once more than 1500 has passed since
 * select.
 */
package com.larvalabs.boo;

import java.util.List;

public class CreatureSelector {

	private List<Creature> creatures;
	private Creature current = null;
	private long selectedAt = 0;

	public CreatureSelector(List<Creature> creatures) {
		this.creatures = creatures;
	}
	
	public Creature pickNext(Creature except) {
		Creature creature;
		if (current != null && current != except && MathUtil.randomChance(0.9f)) {
			creature = this.current;
		} else {
			// Get some random creature
			while (true) {
				creature = MathUtil.randomElement(creatures);
				if (creature != except) {
					break;
				}
			}
		}
		
		return creature;
	}
	
	public void select(Creature creature, long now) {
		this.current = creature;
		selectedAt = now;
		notifyExcept(creature, now);
	}
	
	public boolean isSelectionActive(long now) {
		if (current != null) {
			long elapsed = now - selectedAt;
			if (elapsed > 1500) {
				current = null;
			}
		}
		return current != null;
	}

	public void notifyExcept(Creature creature, long now) {
		for (Creature curCreature : creatures) {
			if (curCreature != creature) {
				curCreature.onCreatureSelected(now, creature);
			}
		}
	}
	
}
