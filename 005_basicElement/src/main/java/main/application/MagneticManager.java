package main.application;

import java.util.ArrayList;
import java.util.List;

import javafx.animation.AnimationTimer;
import javafx.geometry.Point2D;
import javafx.scene.effect.DropShadow;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;

/**
 * MagneticManager handles moving attraction effects between a mouse
 * pointer and a group of JavaFX buttons. Buttons "orbit" the
 * cursor smoothly when within range, with an RGB glow effect.
 */
public class MagneticManager {

    /**
     * Internal data container for each registered button.
     */
    private static class ButtonData {
        Region button;
        double orbitAngle;
        DropShadow glowEffect;

        ButtonData(Region region) {
            this.button = region;
            // A random start angle keeps buttons from orbiting in step with each other.
            this.orbitAngle = Math.random() * 2 * Math.PI;
            this.glowEffect = new DropShadow(10, Color.TRANSPARENT);
            region.setEffect(glowEffect);
        }
    }

    private final List<ButtonData> buttons = new ArrayList<>();
    /**
     * Starts far off screen so no button is attracted before the first mouse update.
     */
    private double mouseX = -1000, mouseY = -1000;

    private static final double MAGNET_RADIUS = 200; // max effect distance
    private static final double MAX_ATTRACTION = 40; // max pixels buttons can move
    private static final double ORBIT_SPEED = 0.05;  // radians per frame
    private static final double SMOOTHNESS = 0.08;   // interpolation factor for movement

    private boolean enabled = true;
    private AnimationTimer animation;

    /**
     * Register a button to be affected by the magnetic effect and give it a random orbit angle.
     */
    public void registerButton(Region button) {
        // Buttons are compared by identity; a second registration of the same region is ignored,
        // so its effect is not replaced.
        boolean alreadyPresent = false;
        for(ButtonData data : buttons) {
            if(data.button == button) {
                alreadyPresent = true;
            }
        }
        if(!alreadyPresent) {
            this.buttons.add(new ButtonData(button));
        }
    }

    /**
     * Update mouse position (in scene coordinates).
     */
    public void setMousePosition(double x, double y) {
        this.mouseX = x;
        this.mouseY = y;
    }

    /**
     * Start the magnetic orbital animation loop.
     */
    public void start() {
        // Stopping first also resets every button, so a restart never runs two timers at once.
        stop(); // stop previous timer if running
        animation = new AnimationTimer() {
            @Override
            public void handle(long now) {
                for(ButtonData bd : buttons) {
                    // Get button center in scene coordinates
                    Point2D scenePos = bd.button.localToScene(0, 0);
                    // Uses the top-left corner including the current translation, so the measured
                    // center moves with the orbit.
                    double bx = scenePos.getX() + bd.button.getWidth() / 2;
                    double by = scenePos.getY() + bd.button.getHeight() / 2;

                    // Distance to mouse
                    double dx = mouseX - bx;
                    double dy = mouseY - by;
                    double distance = Math.sqrt(dx * dx + dy * dy);

                    double xNew, yNew;

                    if(distance < MAGNET_RADIUS && enabled) {
                        // Runs linearly from 1 at the cursor to 0 at the radius; for example, at
                        // distance 50 strength is 0.75 and the orbit radius is 30 pixels.
                        double strength = (MAGNET_RADIUS - distance) / MAGNET_RADIUS;
                        double orbitRadius = MAX_ATTRACTION * strength;

                        // Update orbit angle
                        bd.orbitAngle += ORBIT_SPEED;
                        double targetX = Math.cos(bd.orbitAngle) * orbitRadius;
                        double targetY = Math.sin(bd.orbitAngle) * orbitRadius;

                        // Smooth interpolation toward orbit position
                        xNew = bd.button.getTranslateX() + (targetX - bd.button.getTranslateX()) * SMOOTHNESS;
                        yNew = bd.button.getTranslateY() + (targetY - bd.button.getTranslateY()) * SMOOTHNESS;

                        // Update RGB glow color based on proximity
                        double hue = (strength * 200 + 160) % 360;
                        bd.glowEffect.setColor(Color.hsb(hue, 1.0, 1.0));
                        bd.glowEffect.setRadius(5 + 15 * strength); // glow strength proportional to proximity
                    } else {
                        // Return button to original position
                        xNew = bd.button.getTranslateX() + (0 - bd.button.getTranslateX()) * SMOOTHNESS;
                        yNew = bd.button.getTranslateY() + (0 - bd.button.getTranslateY()) * SMOOTHNESS;
                        // Remove glow
                        bd.glowEffect.setColor(Color.TRANSPARENT);
                    }

                    // Apply new translation
                    bd.button.setTranslateX(xNew);
                    bd.button.setTranslateY(yNew);
                }
            }
        };
        animation.start();
    }

    /**
     * Globally enable or disable the effect.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
    public boolean isStarted() {
    	// Reports whether a timer exists; stop() clears it, so this is false after stopping.
    	return animation != null;
    }

    /**
     * Stop the animation loop and reset all buttons to original position.
     */
    public void stop() {
        // Offsets and glow are reset immediately, since no timer will run to ease them back.
        for(ButtonData bd : buttons) {
            bd.glowEffect.setColor(Color.TRANSPARENT);
            bd.button.setTranslateX(0);
            bd.button.setTranslateY(0);
        }
        if(animation != null) {
        	animation.stop();
        }
        animation = null;
    }
}
