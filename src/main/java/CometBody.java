import javafx.scene.paint.Color;

/**
 * 彗星. 長い楕円軌道を回ります.
 */
public class CometBody extends CelestialBody {
    /**
     * 彗星を生成します.
     * @param nameJa      日本語名
     * @param nameEn      英語名
     * @param a           軌道の半径 (長軸方向)
     * @param b           軌道の半径 (短軸方向)
     * @param speed       公転速度 (度/フレーム)
     * @param offset      楕円の中心と太陽の距離 (長軸方向)
     * @param startAngle  軌道上の初期位置 (度)
     * @param inclination 軌道傾斜角 (度)
     * @param diameter    直径
     * @param color       色
     */
    public CometBody(String nameJa, String nameEn, double a, double b, double speed, double offset,
            double startAngle, double inclination, double diameter, Color color) {
        super(nameJa, nameEn, Category.COMET, a, b, offset, speed, startAngle, inclination,
                diameter, 0, null, color);
    }
}
