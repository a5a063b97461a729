import javafx.scene.AmbientLight;
import javafx.scene.paint.Color;

/**
 * 太陽. 原点に置かれ、軌道を持ちません.
 */
public class SunBody extends CelestialBody {
    /**
     * 太陽を生成します.
     * @param nameJa   日本語名
     * @param nameEn   英語名
     * @param diameter 直径
     * @param texture  テクスチャのパス (nullなら色のみ)
     * @param color    色
     */
    public SunBody(String nameJa, String nameEn, double diameter, String texture, Color color) {
        super(nameJa, nameEn, null, 0, 0, 0, 0, 0, 0, diameter, 0, texture, color);
        // The PointLight sits inside the Sun, so a light of its own makes it glow in its colour.
        AmbientLight glow = new AmbientLight(Color.WHITE);
        glow.getScope().add(sphere);
        node.getChildren().add(glow);
    }
}
