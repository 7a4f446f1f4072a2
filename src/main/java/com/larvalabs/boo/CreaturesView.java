/*
 * Draws a group of creatures that share one particle system and one selector. It builds them once,
 * on the first draw, from the view's width. Intro mode uses four fixed creatures with set sizes,
 * angles and target positions and a quarter time scale; otherwise ten creatures get random sizes.
 * Each frame steps the particle system, draws every creature and asks for the next frame.
 * setAsleep puts all creatures to sleep or wakes them on a staggered schedule; setIntroMode must
 * come before the first draw to shape the layout.
 */
package com.larvalabs.boo;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CreaturesView extends View {   

	
	private List<Creature> creatures = null;
	private ParticleSystem group = null;	
	
	private boolean asleep = true;
	private boolean introMode = false;
	
	public CreaturesView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CreaturesView(Context context) {
		super(context);
	}
	
	public CreaturesView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Returns false and does nothing when the state is unchanged. Must not be called before the
	 * first draw, because creatures is still null until then.
	 */
	public boolean setAsleep(boolean asleep) {
		if (asleep != this.asleep) {
			long[] wakeupTimes = new long[creatures.size()];
			// Intro mode always has exactly four creatures, so these four fixed delays fill the
			// array.
			if (introMode) {
				wakeupTimes[0] = 0;
				wakeupTimes[1] = 0;
				wakeupTimes[2] = 2000;
				wakeupTimes[3] = 2400;
			} else {
				wakeupTimes[0] = 0;
				// Each delay adds to the one before: one step in three adds between 250 and 1000,
				// the rest between 3000 and 8000, e.g. 0, 600, 5600.
				for (int i = 1; i < wakeupTimes.length; i++) {
					if (MathUtil.randomChance(0.333f)) {
						wakeupTimes[i] = wakeupTimes[i - 1] + MathUtil.randomInt(250, 1000);
					} else {
						wakeupTimes[i] = wakeupTimes[i - 1] + MathUtil.randomInt(3000, 8000);
					}
				}
			}
			// Shuffling pairs the growing delays with a fresh creature order, so a different
			// creature wakes first each time.
			if (!asleep && !introMode) {
				Collections.shuffle(creatures);
			}
			for (int i = 0; i < creatures.size(); i++) {
				Creature creature = creatures.get(i);
				if (asleep) {
					creature.sleep();
				} else {
					if (!introMode) {
						creature.randomize();
					}
					creature.wakeUp(wakeupTimes[i]);
				}
			}
			this.asleep = asleep;
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Built here, once, because sizes come from getWidth(), which is only known after layout.
		if (creatures == null) {
			creatures = new ArrayList<Creature>();
			
			if (introMode) {
				// Fixed setup for intro animation
				float sizeBase = getWidth() / 9f;
			 	float[] creatureSizes = new float[] { sizeBase, sizeBase * 0.9f, sizeBase, sizeBase * 1.1f };
			 	float sizeMult = sizeBase / 15.0f;
			 	float[] verticalOffsets = new float[] { 0f, sizeMult, 0f, sizeMult / 2.0f };
			 	float[] angles = new float[] { (float)Math.PI * 0.75f, (float)Math.PI * 1.5f, (float)Math.PI, 0f };
			 	group = new ParticleSystem(getWidth(), creatureSizes);
			 	group.setTimeScale(0.25f);
			 	float currentXOffset = sizeBase / 3.0f;
			 	// Width 900 gives sizeBase 100 and sizes 100, 90, 100, 110; the offset starts at
			 	// 33.3 - 100 - 180 = -246.7, so targets land at x -246.7, -46.7, 133.3 and 333.3.
			 	currentXOffset += -sizeBase - creatureSizes[1] * 2.0f;
				// Define the target positions of the particles
			 	for (int i = 0; i < creatureSizes.length; i++) {
			 		float size = creatureSizes[i];
			 		float verticalOffset = verticalOffsets[i];
			 		group.setParticleTarget(i, currentXOffset, verticalOffset);
			 		currentXOffset += size * 2.0f;
			 	}
			 	CreatureSelector selector = new CreatureSelector(creatures);
			 	for (int i = 0; i < creatureSizes.length; i++) {
			 		Creature creature = new Creature(getContext(), creatureSizes[i], group, i, selector);
			 		creature.setAngle(angles[i]);
			 		creatures.add(creature);
			 	}				 	
			 	// Move the first creature to the third position
			 	Creature c = creatures.remove(0);
			 	creatures.add(2, c);
			} else {		
				float[] creatureSizes = new float[10];
		        for (int i = 0; i < creatureSizes.length; i++) {
		        	// Width 800 gives sizes between 40 and 100, using integer division.
		        	creatureSizes[i] = MathUtil.randomInt(getWidth() / 20, getWidth() / 8);
		        }
		        group = new ParticleSystem(getWidth(), creatureSizes);
		        CreatureSelector selector = new CreatureSelector(creatures);	        
		        for (int i = 0; i < creatureSizes.length; i++) {
		        	float size = creatureSizes[i];
		        	Creature creature = new Creature(getContext(), size, group, i, selector);
		        	creature.randomize();
		        	creatures.add(creature);
		        }
			}
	        // asleep starts true, so this first call always goes through and wakes the new
	        // creatures on their delays.
	        setAsleep(false);
		}
		
		group.step();
		
		for (Creature creature : creatures) {
			creature.draw(canvas, getWidth(), getHeight(), !introMode);
		}
		// Requesting another draw at once keeps the view redrawing every frame.
		invalidate();
	}

	public void setIntroMode(boolean introMode) {
		this.introMode = introMode;
	}	
}
