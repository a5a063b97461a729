import javafx.scene.paint.Color;

/**
 * 楕円軌道/傾斜軌道の天体 (準惑星、小天体など).
 */
public class EllipticalBody extends CelestialBody {
    /**
     * 楕円軌道の天体を生成します.
     * @param nameJa      日本語名
     * @param nameEn      英語名
     * @param a           軌道の半径 (長軸方向)
     * @param b           軌道の半径 (短軸方向)
     * @param speed       公転速度 (度/フレーム)
     * @param offset      楕円の中心と太陽の距離 (長軸方向)
     * @param startAngle  軌道上の初期位置 (度)
     * @param inclination 軌道傾斜角 (度)
     * @param diameter    直径
     * @param texture     テクスチャのパス (nullなら色のみ)
     * @param color       色
     */
    public EllipticalBody(String nameJa, String nameEn, double a, double b, double speed, double offset,
            double startAngle, double inclination, double diameter, String texture, Color color) {
        super(nameJa, nameEn, Category.ELLIPTICAL, a, b, offset, speed, startAngle, inclination,
                diameter, 0, texture, color);
    }
}
