package com.dravefen.orbitals.gameobjects;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;

/**
 * A ring of evenly spaced planets turning around (x, y). The ring turns by its stages: each stage
 * is a signed speed in degrees per second (positive turns clockwise on the y-down screen) held for
 * a number of seconds, and the stages repeat in order.
 */
public class Orbital {

    /**
     * Planet radius for a planet size of 1; size 2 gives planets twice as large.
     */
    public static final float PLANET_RADIUS_UNIT = 16f;

    public float x;
    public float y;
    public float radius;

    private float planetRadius;
    private ArrayList<Planet> planetArrayList = new ArrayList<Planet>();

    private ArrayList<float[]> stages = new ArrayList<float[]>();
    private int stageIndex = 0;
    private float stageTime = 0f;
    private float angleOffset = 0f;
    private float direction = 1f;

    public Orbital(float x, float y, float radius, int planetSize) {
        this.x = x;
        this.y = y;
        this.radius = radius;
        this.planetRadius = PLANET_RADIUS_UNIT * planetSize;
    }

    /**
     * Segments end with '|', each "speed seconds", e.g. "40.0 2.0 | -40.0 2.0 |". A segment of 0
     * seconds, or the only segment, lasts for ever.
     */
    public void buildStages(String stagesString) {
        stages.clear();
        for (String segment : stagesString.split("\\|")) {
            String[] values = segment.trim().split("\\s+");
            if (values[0].length() == 0) continue;
            float seconds = values.length > 1 ? Float.parseFloat(values[1]) : 0f;
            stages.add(new float[]{Float.parseFloat(values[0]), seconds});
        }
        stageIndex = 0;
        stageTime = 0f;
    }

    /**
     * One char a slot, slots evenly spaced from angle 0 (right of the centre) clockwise:
     * b r g y o p = BLUE RED GREEN YELLOW ORANGE PINK, n = NULL (no planet), e = EMPTY (a gap in
     * the ring that a line passes through).
     */
    public void buildPlanets(String planetsString) {
        planetArrayList.clear();
        for (int i = 0; i < planetsString.length(); i++) {
            planetArrayList.add(new Planet(360f * i / planetsString.length(), planetRadius, typeOf(planetsString.charAt(i))));
        }
        placePlanets();
    }

    public static Planet.PlanetType typeOf(char c) {
        switch (c) {
            case 'b': return Planet.PlanetType.BLUE;
            case 'r': return Planet.PlanetType.RED;
            case 'g': return Planet.PlanetType.GREEN;
            case 'y': return Planet.PlanetType.YELLOW;
            case 'o': return Planet.PlanetType.ORANGE;
            case 'p': return Planet.PlanetType.PINK;
            case 'e': return Planet.PlanetType.EMPTY;
            default: return Planet.PlanetType.NULL;
        }
    }

    public void update(float delta) {
        if (stages.size() > 0) {
            float timeLeft = delta;
            // A large delta can run through several stages; each part turns at its own speed.
            while (timeLeft > 0) {
                float[] stage = stages.get(stageIndex);
                float part = timeLeft;
                if (stages.size() > 1 && stage[1] > 0 && stageTime + part >= stage[1]) {
                    part = stage[1] - stageTime;
                    stageIndex = (stageIndex + 1) % stages.size();
                    stageTime = 0f;
                } else {
                    stageTime += part;
                }
                angleOffset = (angleOffset + stage[0] * direction * part) % 360f;
                timeLeft -= part;
            }
        }
        for (Planet planet : planetArrayList) {
            planet.update(delta, x, y, angleOffset, radius);
        }
    }

    private void placePlanets() {
        for (Planet planet : planetArrayList) {
            planet.update(0, x, y, angleOffset, radius);
        }
    }

    public void setCenter(Vector2 center) {
        x = center.x;
        y = center.y;
        placePlanets();
    }

    /**
     * Back to the start of the first stage, at angle 0, with every planet's type and blinking
     * restored. A reversal is kept.
     */
    public void resetOrbital() {
        stageIndex = 0;
        stageTime = 0f;
        angleOffset = 0f;
        resetPlanets();
        placePlanets();
    }

    public void reverseOrbital() {
        direction = -direction;
    }

    public void resetPlanets() {
        for (Planet planet : planetArrayList) {
            planet.setType(planet.getOriginalType());
            planet.setPlanetAction(planet.getOriginalPlanetAction(), false);
        }
    }

    /**
     * Planets whose original type is the given one become NULL and stop blinking; their original
     * type and blinking stay for resetPlanets.
     */
    public void nullPlanetsOfType(Planet.PlanetType type) {
        for (Planet planet : planetArrayList) {
            if (planet.getOriginalType() == type) {
                planet.setPlanetAction('0', false);
                planet.setType(Planet.PlanetType.NULL);
            }
        }
    }

    /**
     * The signed speed along the ring, in pixels per second.
     */
    public float getCurrentVelocityPixels() {
        if (stages.size() == 0) return 0f;
        return (float) Math.toRadians(stages.get(stageIndex)[0] * direction) * radius;
    }

    /**
     * Released line against this ring: 1 when the line reaches a planet of its colour, 2 when it
     * reaches a planet of another colour or the bare ring (or, on the outermost ring, a gap), 3
     * when it passes through a gap so the next ring outward is tried. On 1 and 2 the planet
     * reached becomes the line's linked planet; a bare spot gets a planet of no colour there.
     * Only the line's direction counts: it runs on from its origin until it meets this ring.
     */
    public int collisionCheck(LinkLine line, float outerRadius) {
        Vector2 origin = line.getLineOrigin();
        Vector2 dir = new Vector2(line.getLineEnd()).sub(origin).nor();
        // The origin lies inside this ring, so the line crosses it once, at distance t.
        float fx = origin.x - x, fy = origin.y - y;
        float b = fx * dir.x + fy * dir.y;
        float t = -b + (float) Math.sqrt(Math.max(0f, b * b - (fx * fx + fy * fy - radius * radius)));

        Planet reached = null;
        float first = Float.MAX_VALUE;
        for (Planet planet : planetArrayList) {
            float entry = entry(origin, dir, t, planet);
            if (planet.getType() != Planet.PlanetType.NULL && entry < first) {
                first = entry;
                reached = planet;
            }
        }

        if (reached != null && reached.getType() == Planet.PlanetType.EMPTY && radius < outerRadius) {
            return 3;
        }
        if (reached == null) {
            Vector2 crossing = new Vector2(dir).scl(t).add(origin);
            reached = new Planet(crossing.x, crossing.y, planetRadius, Planet.PlanetType.NULL);
        }
        line.setLinkedPlanet(reached);
        return reached.getType() == line.getLineType() ? 1 : 2;
    }

    /**
     * Fills touched with the indexes of this ring's coloured planets, other than the line's
     * anchor, that the released line runs across on its way out past outerRadius, and returns
     * true when there is any.
     */
    public boolean collisionCheckAnchor(LinkLine line, ArrayList<Integer> touched, float outerRadius) {
        touched.clear();
        Vector2 origin = line.getLineOrigin();
        Vector2 dir = new Vector2(line.getLineEnd()).sub(origin).nor();
        if (dir.isZero()) return false;
        float reach = new Vector2(origin).sub(x, y).len() + outerRadius + planetRadius;
        for (int i = 0; i < planetArrayList.size(); i++) {
            Planet planet = planetArrayList.get(i);
            if (planet != line.getAnchorPlanet() && planet.getType() != Planet.PlanetType.NULL
                    && planet.getType() != Planet.PlanetType.EMPTY && entry(origin, dir, reach, planet) < Float.MAX_VALUE) {
                touched.add(i);
            }
        }
        return touched.size() > 0;
    }

    /**
     * How far along the line (from origin, unit dir, up to length) it enters the planet, or
     * Float.MAX_VALUE when it doesn't touch it.
     */
    private static float entry(Vector2 origin, Vector2 dir, float length, Planet planet) {
        float wx = planet.x - origin.x, wy = planet.y - origin.y;
        float along = wx * dir.x + wy * dir.y;
        float off2 = wx * wx + wy * wy - along * along;
        float r2 = planet.radius * planet.radius;
        if (off2 > r2) return Float.MAX_VALUE;
        float half = (float) Math.sqrt(r2 - off2);
        if (along + half < 0 || along - half > length) return Float.MAX_VALUE;
        return Math.max(0f, along - half);
    }

    /**
     * The editor's: a copy of planet i goes in after it, and the slots are spaced evenly again.
     */
    public void addPlanet(int i) {
        planetArrayList.add(i + 1, planetArrayList.get(i));
        respace();
    }

    public void deletePlanet(int i) {
        planetArrayList.remove(i);
        respace();
    }

    private void respace() {
        ArrayList<Planet> old = planetArrayList;
        planetArrayList = new ArrayList<Planet>();
        for (int i = 0; i < old.size(); i++) {
            Planet planet = new Planet(360f * i / old.size(), planetRadius, old.get(i).getOriginalType());
            planet.setPlanetAction(old.get(i).getOriginalPlanetAction(), true);
            planet.setType(old.get(i).getType());
            planetArrayList.add(planet);
        }
        placePlanets();
    }

    public int getNumberOfPlanets() {
        return planetArrayList.size();
    }

    public Planet getPlanet(int i) {
        return planetArrayList.get(i);
    }

    public ArrayList<Planet> getPlanetArrayList() {
        return planetArrayList;
    }
}
