import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.CullFace;
import javafx.scene.shape.MeshView;
import javafx.scene.shape.TriangleMesh;

/**
 * 惑星. 太陽を中心に y = 0 の面上の円軌道を回ります.
 */
public class PlanetBody extends CelestialBody {
    /** 環の分割数. */
    private static final int RING_SEGMENTS = 64;

    /**
     * 軌道上の角度0から回る惑星を生成します.
     * @param nameJa      日本語名
     * @param nameEn      英語名
     * @param orbitRadius 軌道半径
     * @param orbitSpeed  公転速度 (度/フレーム)
     * @param diameter    直径
     * @param axialTilt   自転軸の傾き (度)
     * @param texture     テクスチャのパス (nullなら色のみ)
     * @param color       色
     */
    public PlanetBody(String nameJa, String nameEn, double orbitRadius, double orbitSpeed, double diameter,
            double axialTilt, String texture, Color color) {
        this(nameJa, nameEn, orbitRadius, orbitSpeed, diameter, axialTilt, texture, color, 0);
    }

    /**
     * 惑星を生成します.
     * @param nameJa      日本語名
     * @param nameEn      英語名
     * @param orbitRadius 軌道半径
     * @param orbitSpeed  公転速度 (度/フレーム)
     * @param diameter    直径
     * @param axialTilt   自転軸の傾き (度)
     * @param texture     テクスチャのパス (nullなら色のみ)
     * @param color       色
     * @param startAngle  軌道上の初期位置 (度)
     */
    public PlanetBody(String nameJa, String nameEn, double orbitRadius, double orbitSpeed, double diameter,
            double axialTilt, String texture, Color color, double startAngle) {
        super(nameJa, nameEn, Category.PLANET, orbitRadius, orbitRadius, 0, orbitSpeed, startAngle, 0,
                diameter, axialTilt, texture, color);
    }

    /**
     * 惑星に環を加えます. 環は惑星と共に傾き、共に動きます.
     * @param inner   内径 (惑星の半径に対する比)
     * @param outer   外径 (惑星の半径に対する比)
     * @param texture テクスチャのパス (nullなら色のみ)
     * @param opacity 環の不透明度
     */
    public void addPlanetRing(double inner, double outer, String texture, double opacity) {
        double r = sphere.getRadius();
        float[] points = new float[RING_SEGMENTS * 6];
        float[] texCoords = new float[RING_SEGMENTS * 4];
        int[] faces = new int[RING_SEGMENTS * 12];
        for (int i = 0; i < RING_SEGMENTS; i++) {
            double t = 2 * Math.PI * i / RING_SEGMENTS;
            float c = (float) (Math.cos(t) * r);
            float s = (float) (Math.sin(t) * r);
            float[] p = { (float) inner * c, 0, (float) inner * s, (float) outer * c, 0, (float) outer * s };
            System.arraycopy(p, 0, points, i * 6, 6);
            // The texture runs from the inner edge (u = 0) to the outer edge (u = 1).
            float[] uv = { 0, (float) i / RING_SEGMENTS, 1, (float) i / RING_SEGMENTS };
            System.arraycopy(uv, 0, texCoords, i * 4, 4);
            int v = 2 * i;
            int u = 2 * ((i + 1) % RING_SEGMENTS);
            int[] f = { v, v, v + 1, v + 1, u, u, v + 1, v + 1, u + 1, u + 1, u, u };
            System.arraycopy(f, 0, faces, i * 12, 12);
        }
        TriangleMesh mesh = new TriangleMesh();
        mesh.getPoints().setAll(points);
        mesh.getTexCoords().setAll(texCoords);
        mesh.getFaces().setAll(faces);

        PhongMaterial material = new PhongMaterial(((PhongMaterial) sphere.getMaterial()).getDiffuseColor()
                .deriveColor(0, 1, 1, opacity));
        if (texture != null) {
            material.setDiffuseMap(new Image(texture));
        }
        MeshView ring = new MeshView(mesh);
        ring.setMaterial(material);
        ring.setCullFace(CullFace.NONE);
        node.getChildren().add(ring);
    }
}
