/*
 * Simulates circular particles in 2D. Each particle is pulled by a spring toward its anchor plus
 * target and pushed away from every other particle. Callers set stiffness, repulsion, anchors and
 * targets, then call step once per frame. Each step advances a fixed 1/60 s whatever the
 * wall-clock gap, and the first call only records the clock. Targets and read-back positions cross
 * the API in scaled units, while values given to setAnchor and setParticlePosition are stored as
 * given.
 */
package com.larvalabs.boo;

import java.util.Locale;

/**
 * Particles live in internal units. Public targets and positions are divided or multiplied by
 * scale, which is width / 360.
 */
public class ParticleSystem {

    private Particle[] particles;

    /**
     * Negative until the first step. It only serves to skip integrating on that first call, since
     * the timestep is fixed.
     */
    private double lastTime = -1;

    /**
     * Held already multiplied by 250. initParticles resets it to 250, the same as setStiffness(1).
     */
    private float stiffness;
    /**
     * Held already multiplied by 5000. The value 5000 set in initParticles equals setRepulsion(1).
     */
    private float repulsion;
    private float scale;
    private int particleCount;

    /**
     * Multiplies only the repulsion magnitude, not the spring or the timestep.
     */
    private float timeScale = 1.0f;

    /**
     * A width of 0 makes scale 0, and the divisions by scale in radius and target then fail.
     */
    public ParticleSystem(int width, float... radius) {
        // Must be set before initParticles, which divides each radius by it. Example: width 720
        // gives scale 2.
        this.scale = width / 360.0f;
        initParticles(radius);
    }

    public Vec2 getForce(int particleId) {
        // Returns the live vector holding the repulsion sum from the last step, which the next
        // step overwrites.
        return particles[particleId].lastForce;
    }

    public void step() {
        double thisTime = System.currentTimeMillis()/1000.0d;
        if (lastTime >= 0) {
            // Particles are updated in turn, so later particles see earlier ones' new positions
            // within the same step.
            for(int particleId = 0; particleId < particles.length; particleId++) {
                Particle particle = particles[particleId];
                for (int particleId2 =0; particleId2 < particles.length; particleId2++) {
                    Particle particle2 = particles[particleId2];
                    if (particle == particle2) continue;
                    float distance = particle.distanceTo(particle2);
                    // Repulsion falls off as the inverse of the edge gap. Example: repulsion 5000,
                    // timeScale 1 and gap 50 give magnitude 100.
                    float mag = repulsion * timeScale / distance;
                    // Dividing the offset by its Manhattan length gives a direction whose
                    // component sizes sum to 1. The floor of 1 avoids dividing by zero when
                    // particles coincide.
                    float manhattanDistance = Math.max(1.0f, Math.abs(particle.position.x - particle2.position.x) + Math.abs(particle.position.y - particle2.position.y));
                    float x = (particle.position.x - particle2.position.x) * mag / manhattanDistance;
                    float y = (particle.position.y - particle2.position.y) * mag / manhattanDistance;
                    particle.accumulatedForce.x += x;
                    particle.accumulatedForce.y += y;
                }
                // friction multiplies the spring here and divides everything below, so it cancels
                // for the spring. Only damping and repulsion are effectively scaled by 1 /
                // friction.
                float x = -stiffness * particle.friction * (particle.position.x - (particle.anchor.x + particle.target.x));
                float y = -stiffness * particle.friction * (particle.position.y - (particle.anchor.y + particle.target.y));
                // With friction 0.01, this coefficient becomes 75 per unit of velocity after the
                // division below.
                float dampingX = -0.75f * particle.velocity.x;
                float dampingY = -0.75f * particle.velocity.y;

                // Velocity is updated first, and the position below uses the new velocity.
                particle.velocity.x += (TIMESTEP * (dampingX + x + particle.accumulatedForce.x)/particle.friction);
                particle.velocity.y += (TIMESTEP * (dampingY + y + particle.accumulatedForce.y)/particle.friction);

                particle.position.x += TIMESTEP * particle.velocity.x;
                particle.position.y += TIMESTEP * particle.velocity.y;

                // Saved for getForce before the accumulator is cleared for the next step.
                particle.lastForce.x = particle.accumulatedForce.x;
                particle.lastForce.y = particle.accumulatedForce.y;

                particle.accumulatedForce.x = 0;
                particle.accumulatedForce.y = 0;
            }
        }
        lastTime = thisTime;
    }

    private static final float TIMESTEP = 1.0f / 60.0f;

    public void setStiffness(float stiffness) {
        // Example: setStiffness(2) stores 500.
        this.stiffness = stiffness * 250;
    }

    public void setParticleScale(int particleId, float scale) {
        Particle particle = particles[particleId];
        // Scales from baseRadius rather than the current radius, so repeated calls do not
        // compound.
        particle.radius = particle.baseRadius * scale;
    }

    public void setParticleTarget(int particleId, float x, float y) {
        Particle particle = particles[particleId];
        // Example: with scale 2, a target of (100, 40) is stored as (50, 20).
        particle.target.x = x / scale;
        particle.target.y = y / scale;
    }

    public void getPosition(int particleId, Vec2 position) {
        Particle particle = particles[particleId];
        position.x = particle.position.x * scale;
        position.y = particle.position.y * scale;
    }

    public void setRepulsion(float repulsion) {
        this.repulsion = repulsion * 5000;
    }

    public void setAnchor(int particleId, float x, float y) {
        Particle particle = this.particles[particleId];
        // Unlike the target, the anchor is stored without dividing by scale.
        particle.anchor.x = x;
        particle.anchor.y = y;
    }

    public void setTimeScale(float timeScale) {
        this.timeScale = timeScale;
    }

    public void setParticlePosition(int particleId, float x, float y) {
        // Moves both anchor and position, so only the target offset pulls the particle afterwards.
        // Velocity is left as it was.
        Particle particle = this.particles[particleId];
        particle.anchor.x = x;
        particle.anchor.y = y;
        particle.position.x = x;
        particle.position.y = y;
    }

    public void initParticles(float[] radius) {
        // Replaces every particle and discards its previous state.
        particleCount = radius.length;
        particles = new Particle[particleCount];
        for (int index = 0; index < particleCount; index++) {
            particles[index] = new Particle(radius[index] / scale);
            // Each particle starts at a random angle on a circle of radius 720 internal units
            // around the origin, with zero velocity.
            float randomAngle = MathUtil.randomFloat(0.0f, (float)Math.PI * 2.0f);
            particles[index].position.x = (float) (2.0 * 360.0 * Math.cos(randomAngle));
            particles[index].position.y = (float) (2.0 * 360.0 * Math.sin(randomAngle));
        }
        this.stiffness = 250.0f;
        this.repulsion = 5000.0f;
    }

    /**
     * Per-particle state, all in internal units.
     */
    private static class Particle {
        float radius;
        float baseRadius;
        Vec2 lastForce = new Vec2(0.0f, 0.0f);
        Vec2 position = new Vec2(0.0f, 0.0f);
        Vec2 velocity = new Vec2(0.0f, 0.0f);
        Vec2 accumulatedForce = new Vec2(0.0f, 0.0f);
        Vec2 anchor = new Vec2(0.0f, 0.0f);
        Vec2 target = new Vec2(0.0f, 0.0f);
        // Scales the spring force and divides the total force when updating the velocity.
        float friction;


        Particle(float radius) {
            this.radius = radius;
            this.baseRadius = radius;
            this.friction = 0.01f;
        }


        float distanceTo(Particle other) {
            // Gap between the two circle edges, floored at 1 so that overlap never gives zero or
            // negative distances.
            return Math.max(1.0f, (float)Math.hypot(position.x - other.position.x, (position.y - other.position.y)) - radius - other.radius);
        }

        @Override
        public String toString() {
            return String.format(Locale.US, "P(%2.3f, %2.3f) V(%2.3f, %2.3f)", position.x, position.y, velocity.x, velocity.y);
        }

    }
}
