import javafx.scene.Group;
import javafx.scene.LightBase;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.CullFace;
import javafx.scene.shape.Sphere;

/**
 * 天の川の背景. 宇宙全体を内側から見る巨大な球に、天の川の画像を貼ります.
 */
public class MilkyWayImage {
    /** 球の半径 (オールトの雲より遥かに大きく、カメラの描画範囲の内側). */
    private static final double RADIUS = 1000000;

    /**
     * 天の川の背景を生成し、3Dパネルに加えます.
     * @param pane3D 3Dパネル
     */
    public MilkyWayImage(Group pane3D) {
        Sphere sky = new Sphere(RADIUS, 32);
        // Seen from inside.
        sky.setCullFace(CullFace.NONE);
        PhongMaterial material = new PhongMaterial(Color.BLACK);
        material.setSelfIlluminationMap(new Image("image/milky_way.jpg"));
        sky.setMaterial(material);
        // Lit by nothing but itself: no light in the scene reaches it.
        pane3D.getChildren().stream().filter(n -> n instanceof LightBase)
                .forEach(light -> ((LightBase) light).getExclusionScope().add(sky));
        pane3D.getChildren().add(sky);
    }
}
