/*
 * Scatters count small gray spheres through a hollow shell around the origin and adds each one
 * straight to the given group, keeping no reference, so the points never move once built.
 */
import java.util.Random;

import javafx.geometry.Point3D;
import javafx.scene.Group;
import javafx.scene.paint.Color;
import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.Sphere;

/**
 * オールトの雲. 太陽系全体を球殻状に囲む、淡く小さな点の集まりです.
 */
public class OortCloud {
    /** 球殻の内側の半径 (最も遠い軌道の外側). */
    private static final double INNER_RADIUS = 40000;
    /** 球殻の外側の半径. */
    private static final double OUTER_RADIUS = 80000;

    /**
     * オールトの雲を生成し、3Dパネルに加えます.
     * @param pane3D 3Dパネル
     * @param count  点の数
     */
    public OortCloud(Group pane3D, int count) {
        // Unseeded, so the cloud's layout differs on every run.
        Random rand = new Random();
        // One material is shared by every point, so changing it recolours the whole cloud.
        PhongMaterial material = new PhongMaterial(Color.gray(0.5));
        for (int i = 0; i < count; i++) {
            // Normalising three independent Gaussian samples gives a direction spread evenly over
            // the sphere; the length is then drawn uniformly from 40000 up to 80000.
            Point3D p = new Point3D(rand.nextGaussian(), rand.nextGaussian(), rand.nextGaussian()).normalize()
                    .multiply(INNER_RADIUS + rand.nextDouble() * (OUTER_RADIUS - INNER_RADIUS));
            // About two pixels across at its distance.
            Sphere point = new Sphere(p.magnitude() / 400, 4);
            point.setMaterial(material);
            point.setTranslateX(p.getX());
            point.setTranslateY(p.getY());
            point.setTranslateZ(p.getZ());
            pane3D.getChildren().add(point);
        }
    }
}
