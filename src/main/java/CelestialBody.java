import javafx.geometry.Point2D;
import javafx.geometry.Point3D;
import javafx.scene.Group;
import javafx.scene.PerspectiveCamera;
import javafx.scene.SubScene;
import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;
import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.CullFace;
import javafx.scene.shape.MeshView;
import javafx.scene.shape.Sphere;
import javafx.scene.shape.TriangleMesh;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Scale;

/**
 * 天体の基底クラス.
 *
 * <p>太陽を原点とする楕円軌道（円軌道を含む）上を動く球体と、その軌道線、2Dの名前ラベルを持ちます。
 */
public abstract class CelestialBody {
    /**
     * 天体種別. 1/2/3キーで軌道線を切り替える単位です（太陽はどれにも属しません）.
     */
    public enum Category { PLANET, ELLIPTICAL, COMET }

    /** 軌道線の分割数. */
    private static final int ORBIT_SEGMENTS = 128;
    /** 軌道線の半分の太さ (太陽からの距離に対する比). */
    private static final double ORBIT_WIDTH = 0.001;

    /** 日本語名 */
    private final String nameJa;
    /** 英語名 */
    private final String nameEn;
    /** 天体種別 (太陽はnull) */
    private final Category category;
    /** 軌道の半径 (長軸方向) */
    private final double a;
    /** 軌道の半径 (短軸方向) */
    private final double b;
    /** 楕円の中心と太陽の距離 (長軸方向) */
    private final double offset;
    /** 公転速度 (度/フレーム) */
    private final double speed;
    /** 軌道面の傾き */
    private final Rotate inclination;
    /** 軌道上の角度 (度) */
    private double angle;
    /** 時間スケール */
    private double timeScale = 1.0;

    /** 天体の3Dノード */
    protected final Group node = new Group();
    /** 天体の球体 */
    protected final Sphere sphere;
    /** 軌道線 */
    private final Group orbitGroup;
    /** 名前ラベル */
    private final Text textLabel;
    /** ラベルの拡大率 */
    private final Scale labelScale = new Scale();
    /** 3Dサブシーン */
    private SubScene subScene3D;

    /**
     * 天体を生成します.
     * @param nameJa      日本語名
     * @param nameEn      英語名
     * @param category    天体種別 (nullなら軌道なし)
     * @param a           軌道の半径 (長軸方向)
     * @param b           軌道の半径 (短軸方向)
     * @param offset      楕円の中心と太陽の距離
     * @param speed       公転速度 (度/フレーム)
     * @param startAngle  軌道上の初期位置 (度)
     * @param inclination 軌道傾斜角 (度)
     * @param diameter    直径
     * @param axialTilt   自転軸の傾き (度)
     * @param texture     テクスチャのパス (nullなら色のみ)
     * @param color       色
     */
    protected CelestialBody(String nameJa, String nameEn, Category category, double a, double b, double offset,
            double speed, double startAngle, double inclination, double diameter, double axialTilt,
            String texture, Color color) {
        this.nameJa = nameJa;
        this.nameEn = nameEn;
        this.category = category;
        this.a = a;
        this.b = b;
        this.offset = offset;
        this.speed = speed;
        this.angle = startAngle;
        this.inclination = new Rotate(inclination, Rotate.X_AXIS);

        // Few divisions for the hundreds of small bodies.
        this.sphere = new Sphere(diameter / 2, diameter > 1 ? 32 : 8);
        PhongMaterial material = new PhongMaterial(color);
        if (texture != null) {
            material.setDiffuseMap(new Image(texture));
        }
        this.sphere.setMaterial(material);
        this.node.getChildren().add(this.sphere);
        this.node.getTransforms().add(new Rotate(axialTilt, Rotate.Z_AXIS));

        this.orbitGroup = category == null ? null : new Group(createOrbit(color));
        if (this.orbitGroup != null) {
            this.orbitGroup.getTransforms().add(this.inclination);
        }
        this.textLabel = nameJa.isEmpty() && nameEn.isEmpty() ? null : new Text(nameJa);
        if (this.textLabel != null) {
            this.textLabel.setFont(Font.font(20));
            this.textLabel.setFill(Color.WHITE);
            this.textLabel.getTransforms().add(this.labelScale);
        }
        moveTo(position());
    }

    /**
     * 軌道線を一つのメッシュ（軌道面に垂直な細い帯）として生成します.
     * @param color 色
     * @return 軌道線
     */
    private MeshView createOrbit(Color color) {
        // The band stands across the orbital plane, so it faces the camera near the Sun.
        float[] points = new float[ORBIT_SEGMENTS * 6];
        int[] faces = new int[ORBIT_SEGMENTS * 12];
        for (int i = 0; i < ORBIT_SEGMENTS; i++) {
            Point3D q = orbitPoint(2 * Math.PI * i / ORBIT_SEGMENTS);
            float x = (float) q.getX();
            float z = (float) q.getZ();
            // As thick as its distance from the Sun, so it looks equally thin from near the Sun.
            float w = (float) (Math.hypot(x, z) * ORBIT_WIDTH);
            float[] p = { x, -w, z, x, w, z };
            System.arraycopy(p, 0, points, i * 6, 6);
            int v = 2 * i;
            int u = 2 * ((i + 1) % ORBIT_SEGMENTS);
            int[] f = { v, 0, v + 1, 0, u, 0, v + 1, 0, u + 1, 0, u, 0 };
            System.arraycopy(f, 0, faces, i * 12, 12);
        }
        TriangleMesh mesh = new TriangleMesh();
        mesh.getPoints().setAll(points);
        mesh.getTexCoords().setAll(0, 0);
        mesh.getFaces().setAll(faces);

        // Lit by its own colour only, so the line looks the same from every side.
        WritableImage glow = new WritableImage(1, 1);
        glow.getPixelWriter().setColor(0, 0, color.deriveColor(0, 1, 0.6, 1));
        PhongMaterial material = new PhongMaterial(Color.BLACK);
        material.setSelfIlluminationMap(glow);
        MeshView orbit = new MeshView(mesh);
        orbit.setMaterial(material);
        orbit.setCullFace(CullFace.NONE);
        return orbit;
    }

    /**
     * 現在の角度での天体の位置を返します.
     * @return 位置
     */
    private Point3D position() {
        return inclination.transform(orbitPoint(Math.toRadians(angle)));
    }

    /**
     * 傾ける前の軌道面 (y = 0) 上の点を返します. 楕円の中心は太陽から長軸方向に offset ずれています.
     * @param t 軌道上の角度 (ラジアン)
     * @return 軌道面上の点
     */
    private Point3D orbitPoint(double t) {
        return new Point3D(a * Math.cos(t) - offset, 0, b * Math.sin(t));
    }

    /**
     * 天体を移動します.
     * @param p 位置
     */
    private void moveTo(Point3D p) {
        node.setTranslateX(p.getX());
        node.setTranslateY(p.getY());
        node.setTranslateZ(p.getZ());
    }

    /**
     * 天体を軌道に沿って進め、ラベルを天体の投影位置へ移動します.
     * @param rotX       ワールドのX軸回転角
     * @param rotY       ワールドのY軸回転角
     * @param camDist    カメラと太陽の距離
     * @param scaleFade  ラベルの拡大率
     * @param showLabels ラベル表示スイッチ
     */
    public void update(double rotX, double rotY, double camDist, double scaleFade, boolean showLabels) {
        angle += speed * timeScale;
        Point3D p = position();
        moveTo(p);
        if (textLabel == null || subScene3D == null) {
            return;
        }
        Point2D s = project(p, rotX, rotY, camDist);
        textLabel.setVisible(showLabels && s != null);
        if (s != null) {
            textLabel.setLayoutX(s.getX() + 6);
            textLabel.setLayoutY(s.getY());
            labelScale.setX(scaleFade);
            labelScale.setY(scaleFade);
        }
    }

    /**
     * 3D座標をラベル層の座標へ投影します.
     * @param p       3D座標
     * @param rotX    ワールドのX軸回転角
     * @param rotY    ワールドのY軸回転角
     * @param camDist カメラと太陽の距離
     * @return ラベル層の座標 (カメラの後ろならnull)
     */
    private Point2D project(Point3D p, double rotX, double rotY, double camDist) {
        PerspectiveCamera camera = (PerspectiveCamera) subScene3D.getCamera();
        // The same turn as pane3D's transforms: X first, then Y.
        Point3D q = new Rotate(rotY, Rotate.Y_AXIS).createConcatenation(new Rotate(rotX, Rotate.X_AXIS)).transform(p);
        double z = q.getZ() + camDist;
        if (z <= camera.getNearClip()) {
            return null;
        }
        double h = subScene3D.getHeight() / 2;
        double f = h / Math.tan(Math.toRadians(camera.getFieldOfView() / 2));
        return new Point2D(subScene3D.getWidth() / 2 + q.getX() * f / z,
                           h + (q.getY() - camera.getTranslateY()) * f / z);
    }

    /** @return 天体の3Dノード */
    public Group getNode() { return node; }

    /** @return 軌道線 (太陽はnull) */
    public Group getOrbitGroup() { return orbitGroup; }

    /** @return 名前ラベル (名前がなければnull) */
    public Text getTextLabel() { return textLabel; }

    /** @return 天体種別 */
    public Category getCategory() { return category; }

    /**
     * 軌道線の表示/非表示を設定します.
     * @param visible 表示するならtrue
     */
    public void setOrbitVisible(boolean visible) {
        if (orbitGroup != null) {
            orbitGroup.setVisible(visible);
        }
    }

    /**
     * ラベルの表示/非表示を設定します.
     * @param visible 表示するならtrue
     */
    public void setLabelVisible(boolean visible) {
        if (textLabel != null) {
            textLabel.setVisible(visible);
        }
    }

    /**
     * ラベルの表示言語を設定します.
     * @param lang "ja"なら日本語、それ以外は英語
     */
    public void updateLabelLanguage(String lang) {
        if (textLabel != null) {
            textLabel.setText("ja".equals(lang) ? nameJa : nameEn);
        }
    }

    /**
     * 3D座標の変換に使うサブシーンを設定します.
     * @param subScene3D 3Dサブシーン
     */
    public void setSubScene3D(SubScene subScene3D) { this.subScene3D = subScene3D; }

    /**
     * 時間スケールを設定します.
     * @param timeScale 公転速度に掛ける倍率
     */
    public void setTimeScale(double timeScale) { this.timeScale = timeScale; }
}
