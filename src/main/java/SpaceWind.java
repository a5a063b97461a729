/*
 * Streams count light-cyan particles out from the origin, each along its own random direction at
 * its own fixed speed, restarting any that passes distance 800 back at 10. Positions live only in
 * the spheres' translate values, and particles and steps are matched by index.
 */
import java.util.Random;

import javafx.geometry.Point3D;
import javafx.scene.Group;
import javafx.scene.paint.Color;
import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.Sphere;

/**
 * 宇宙風. 太陽から外側へ流れ出る粒子の集まりです.
 */
public class SpaceWind {
    /** 粒子が流れ出す、太陽からの距離. */
    static final double START_DISTANCE = 10;
    /** 粒子が太陽の近くへ戻る距離. */
    static final double END_DISTANCE = 800;

    /** 粒子 */
    final Sphere[] particles;
    /** 粒子ごとの1フレームの移動量 */
    private final Point3D[] steps;

    /**
     * 宇宙風を生成し、3Dパネルに加えます.
     * @param pane3D 3Dパネル
     * @param count  粒子の数
     */
    public SpaceWind(Group pane3D, int count) {
        Random rand = new Random();
        PhongMaterial material = new PhongMaterial(Color.LIGHTCYAN);
        particles = new Sphere[count];
        steps = new Point3D[count];
        for (int i = 0; i < count; i++) {
            Point3D dir = new Point3D(rand.nextGaussian(), rand.nextGaussian(), rand.nextGaussian()).normalize();
            // Step length lies between 1.5 and 4.0 per call; at 4.0 a particle restarting at 10
            // passes 800 on its 198th call.
            steps[i] = dir.multiply(1.5 + rand.nextDouble() * 2.5);
            particles[i] = new Sphere(0.4, 8);
            particles[i].setMaterial(material);
            // Spread along the way, so the wind does not start as a single burst.
            moveTo(particles[i], dir.multiply(START_DISTANCE + rand.nextDouble() * (END_DISTANCE - START_DISTANCE)));
            pane3D.getChildren().add(particles[i]);
        }
    }

    /**
     * 粒子を1フレーム分進めます. 決めた距離を越えた粒子は太陽の近くから流れ直します.
     */
    public void updateSpaceWind() {
        for (int i = 0; i < particles.length; i++) {
            Sphere s = particles[i];
            // Reading the position back from the translate values means anything else that moves a
            // sphere also changes its path.
            Point3D p = new Point3D(s.getTranslateX(), s.getTranslateY(), s.getTranslateZ()).add(steps[i]);
            // The overshoot is dropped: a particle that passes 800 lands at exactly 10 along its
            // own direction.
            moveTo(s, p.magnitude() > END_DISTANCE ? steps[i].normalize().multiply(START_DISTANCE) : p);
        }
    }

    /**
     * 粒子を移動します.
     * @param s 粒子
     * @param p 位置
     */
    private static void moveTo(Sphere s, Point3D p) {
        s.setTranslateX(p.getX());
        s.setTranslateY(p.getY());
        s.setTranslateZ(p.getZ());
    }
}
