package com.larvalabs.boo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.animation.Interpolator;

/**
 * One blob with two eyes. Its position comes from its particle in the shared group, and its size
 * grows in on wakeUp and shrinks away on sleep.
 */
public class Creature {

	private static final long GROW_MILLIS = 800;
	private static final long SHRINK_MILLIS = 300;
	// How long the eyes stay on a selected creature
	private static final long LOOK_MILLIS = 1500;

	private static final Interpolator GROW = new ElasticInterpolator();

	private final float size;
	private final ParticleSystem group;
	private final int index;
	private final CreatureSelector selector;

	private final PetalBlob blob = new PetalBlob();
	private final Paint bodyPaint = new Paint();
	private final Paint eyePaint = new Paint();
	private final Paint pupilPaint = new Paint();

	private final Vec2 position = new Vec2();
	private final Vec2 targetPosition = new Vec2();

	private float angle = 0f;
	private float eyeAngle = 0f;
	private float wobblePhase;
	private float wobbleSpeed;

	private boolean awake = false;
	private long wakeTime = 0;
	private long sleepTime = 0;
	private float sleepScale = 0f;

	private Creature lookTarget = null;
	private long lookUntil = 0;
	private long nextLookTime = 0;

	public Creature(Context context, float size, ParticleSystem group, int index, CreatureSelector selector) {
		this.size = size;
		this.group = group;
		this.index = index;
		this.selector = selector;
		bodyPaint.setAntiAlias(true);
		bodyPaint.setColor(context.getResources().getColor(R.color.body_color));
		eyePaint.setAntiAlias(true);
		eyePaint.setColor(context.getResources().getColor(R.color.eye_color));
		pupilPaint.setAntiAlias(true);
		pupilPaint.setColor(0xff202020);
		pickWobble();
		// Hidden until woken, so it takes no room in the group yet
		group.setParticleScale(index, 0f);
	}

	public void setAngle(float angle) {
		this.angle = angle;
		this.eyeAngle = angle;
	}

	public void randomize() {
		setAngle(MathUtil.randomFloat(0f, (float)Math.PI * 2f));
		pickWobble();
	}

	private void pickWobble() {
		wobblePhase = MathUtil.randomFloat(0f, (float)Math.PI * 2f);
		wobbleSpeed = MathUtil.randomFloat(0.5f, 1.5f);
	}

	public void wakeUp(long delay) {
		long now = System.currentTimeMillis();
		awake = true;
		wakeTime = now + delay;
		nextLookTime = wakeTime + GROW_MILLIS + MathUtil.randomLong(1000, 4000);
		lookTarget = null;
	}

	public void sleep() {
		long now = System.currentTimeMillis();
		// Shrink from wherever the grow animation has got to
		sleepScale = getScale(now);
		awake = false;
		sleepTime = now;
		lookTarget = null;
	}

	private float getScale(long now) {
		if (awake) {
			if (now < wakeTime) {
				return 0f;
			}
			float t = (now - wakeTime) / (float)GROW_MILLIS;
			return t >= 1f ? 1f : Math.max(0f, GROW.getInterpolation(t));
		} else {
			float t = (now - sleepTime) / (float)SHRINK_MILLIS;
			if (t >= 1f) {
				return 0f;
			}
			return sleepScale * (1f - Interpolators.FAST_OUT_LINEAR_IN.getInterpolation(t));
		}
	}

	public void onCreatureSelected(long now, Creature creature) {
		if (creature != this) {
			lookTarget = creature;
			lookUntil = now + LOOK_MILLIS;
		}
	}

	public void draw(Canvas canvas, int w, int h, boolean lookAround) {
		long now = System.currentTimeMillis();
		float scale = getScale(now);
		group.setParticleScale(index, scale);
		if (scale <= 0f) {
			return;
		}
		group.getPosition(index, position);

		// Now and then pick a creature for everyone to look at
		if (lookAround && awake && now >= nextLookTime) {
			nextLookTime = now + MathUtil.randomLong(2000, 6000);
			if (!selector.isSelectionActive(now)) {
				selector.select(selector.pickNext(this), now);
			}
		}

		// Face the stored angle with a slow wobble, or the selected creature while it lasts
		float wanted = angle + 0.25f * (float)Math.sin(now / 1000f * wobbleSpeed + wobblePhase);
		if (lookTarget != null && now < lookUntil && lookTarget.getScale(now) > 0f) {
			group.getPosition(lookTarget.index, targetPosition);
			wanted = (float)Math.atan2(targetPosition.y - position.y, targetPosition.x - position.x);
		} else {
			lookTarget = null;
		}
		// Turn the eyes a little each frame, along the shorter way round
		float diff = (float)Math.atan2(Math.sin(wanted - eyeAngle), Math.cos(wanted - eyeAngle));
		eyeAngle += diff * 0.15f;

		canvas.save();
		canvas.translate(w / 2f + position.x, h / 2f + position.y);
		canvas.scale(scale, scale);
		blob.draw(canvas, bodyPaint, size, now);

		float lookX = (float)Math.cos(eyeAngle);
		float lookY = (float)Math.sin(eyeAngle);
		float eyeRadius = size * 0.22f;
		float pupilRadius = eyeRadius * 0.5f;
		// The eye pair shifts a little towards the gaze, and the pupils further within each eye
		float eyesX = lookX * size * 0.15f;
		float eyesY = -size * 0.15f + lookY * size * 0.1f;
		float pupilOffset = (eyeRadius - pupilRadius) * 0.8f;
		for (int side = -1; side <= 1; side += 2) {
			float eyeX = eyesX + side * size * 0.33f;
			canvas.drawCircle(eyeX, eyesY, eyeRadius, eyePaint);
			canvas.drawCircle(eyeX + lookX * pupilOffset, eyesY + lookY * pupilOffset, pupilRadius, pupilPaint);
		}
		canvas.restore();
	}
}
