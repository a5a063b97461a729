/*
 * Builds and runs an interactive JavaFX 3D solar-system view. A 3D subscene holds every body node
 * and orbit group under one rotated world Group, a transparent 2D subscene above it holds body
 * labels, and a key-guide HUD sits on top. start runs the steps in order: setupScene creates the
 * panes and camera, createUniverse fills the bodies list through addBody, a KEY_PRESSED handler
 * changes shared view fields, and an AnimationTimer calls updateUniverse each frame to push those
 * fields into the rotations, the camera and every body. Looping background audio is started last.
 */
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.stream.Stream;

import javafx.animation.AnimationTimer;
import javafx.application.Application;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.AmbientLight;
import javafx.scene.CacheHint;
import javafx.scene.Group;
import javafx.scene.PerspectiveCamera;
import javafx.scene.PointLight;
import javafx.scene.Scene;
import javafx.scene.SceneAntialiasing;
import javafx.scene.SubScene;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.media.Media;
import javafx.scene.media.MediaPlayer;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.scene.transform.Rotate;
import javafx.stage.Stage;

/**
 * JavaFX 3D 太陽系シミュレーター（2D Label対応版）。
 *
 * <p>操作系:
 * A/Z: 時間スケール切り替え（1.2倍ずつ加減速）、
 * D: オービットON/OFF、
 * L: 言語切替（日本語⇔英語）、
 * H: HUD表示切替、
 * SPACE: 天体ラベル表示切替、
 * 0: 全軌道線の表示/非表示切替、
 * 1: 惑星の軌道線表示/非表示切替、
 * 2: 楕円体/傾斜天体の軌道線表示/非表示切替、
 * 3: 彗星の軌道線表示/非表示切替、
 * 上下左右キー: カメラの仰俯/左右フォーカス移動、
 * PageUP/Down: カメラの視野角を望遠/広角に切り替え。
 */
public class SolarArcadia3D extends Application {
	/**
	 * 画面幅 (ピクセル).
	 */
    public static int WIDTH = 1024;
	/**
	 * 画面高さ (ピクセル)
	 */
    public static int HEIGHT = 768;

	/**
	 * カメラの上下浮遊の振幅.
	 */
    private static double ORBIT = 40.0;
	/**
	 * 軌道移動の単位時間
	 */
    private static double ORBIT_TIME = 0.001;

	/**
	 * メインパネル
	 */
	private StackPane paneMain	        = null;
	/**
	 * 3Dサブシーン
	 */
	private SubScene subScene3D	        = null;
	/**
	 * 2Dサブシーン
	 */
	private SubScene subScene2D	        = null;
	/**
	 * 3Dパネル
	 */
	private Group pane3D		        = null;
	/**
	 * 2Dパネル
	 */
	private Pane  pane2D		        = null;
    /** カメラ. */
    private PerspectiveCamera camera;
    /** ワールドの回転 (X軸). */
    private Rotate worldRotateX = new Rotate(0, Rotate.X_AXIS);
    /** ワールドの回転 (Y軸). */
    private Rotate worldRotateY = new Rotate(0, Rotate.Y_AXIS);
    /** カメラと太陽の距離 */
    private double camDist       = 0;
    /** カメラの視野角 */
    private double currentFOV    = 75.0;
    /** X軸回転角 */
    private double currentRotX   = 0;
    /** Y軸回転角 */
    private double currentRotY   = 0;
    /** 時間スケール */
    private double timeScale     = 1.0;
    /** 軌道移動式true=ON */
    private boolean dynamicOrbitEnabled = false;
    /** 軌道移動のカウンタ */
    private double orbitTime    = 0.41;

    /** 画面左上のoperation */
    private VBox keyGuide       = null;
    /**
     * HUD lines stacked in keyGuide; apart from textTitle, each gets its text from updateHUDTexts,
     * applyTimeScale or applyZoom, so most of them follow lang.
     */
    private Text textTitle      = new Text();
    private Text textMove       = new Text();
    private Text textZoom       = new Text();
    private Text textSpeedInfo  = new Text();
    private Text textLabel      = new Text();
    private Text textDynamicOrbit   = new Text();
    private Text textHUDHidden      = new Text();
    private Text textOrbitHidden    = new Text();
    private Text textOrbitPlanet    = new Text();
    private Text textOrbitElliptic  = new Text();
    private Text textOrbitComet = new Text();
    private Text textLang       = new Text();

    /** 全天体を保持するリスト */
    private List<CelestialBody> bodies = new ArrayList<>();

    /** 天体のラベル表示用スイッチ */
    private boolean showLabels      = true;
    /** 軌道表示用スイッチ */
    private boolean showOrbits      = false;

    /** 表示言語 */
	private String lang             = "ja";

    /**
     * Created at the end of createUniverse and null until then; of the three, only spaceWind is
     * advanced each frame by updateUniverse.
     */
    private OortCloud   oortCloud   = null;
    private SpaceWind   spaceWind   = null;
    private MilkyWayImage milkyWayImage = null;

	/**
	 * Each name is looked up first as a class resource and then as a file in the working directory
	 * when start plays the audio.
	 */
	String[] musicFileNames = {
			"Music_fx_divine_celestial_choir_bright_shimm_L.wav",
			"Music_fx_divine_celestial_choir_bright_shimm_R.wav",
			"Music_fx_ethereal_space_ambient_deep_rhythmi_L.wav",
			"Music_fx_ethereal_space_ambient_deep_rhythmi_R.wav",
			};
	/**
	 * Same length as musicFileNames, but filled from index 0 only for files that load, so slots
	 * for missing files stay null at the end.
	 */
	private MediaPlayer[] backgroundMusics = new MediaPlayer[musicFileNames.length];

	/**
	 * ステージにシーンを設定して表示します.
	 * @param stage	ステージ
	 */
    @Override
    public void start(Stage stage) {
        // setupScene must run first: addBody writes into pane3D and pane2D and hands subScene3D to
        // labels, all of which it creates.
        setupScene(stage);
        createUniverse();

        // addBody set every orbit group to showOrbits (false), so toggling these two categories
        // once makes elliptical and comet orbits start visible while planet orbits start hidden.
        toggleOrbitByCategory(CelestialBody.Category.ELLIPTICAL);
        toggleOrbitByCategory(CelestialBody.Category.COMET);

        // キー入力処理
        stage.getScene().addEventHandler(KeyEvent.KEY_PRESSED, e -> {
            // The handler only changes fields or visibility; rotations reach the scene graph on
            // the next frame through updateUniverse.
            switch (e.getCode()) {
                case SPACE:
                    showLabels = !showLabels;
                    bodies.forEach(b -> b.setLabelVisible(showLabels));
                    break;
                // Toggles each planet's orbit from its own current state, so after key 0 has
                // forced all orbits to one state, this flips just the planets.
                case DIGIT1, NUMPAD1:
                    toggleOrbitByCategory(CelestialBody.Category.PLANET);
                    break;
                case DIGIT2, NUMPAD2:
                    toggleOrbitByCategory(CelestialBody.Category.ELLIPTICAL);
                    break;
                case DIGIT3, NUMPAD3:
                    toggleOrbitByCategory(CelestialBody.Category.COMET);
                    break;
                // Sets every body's orbit to the same global flag, overriding whatever the
                // per-category keys left behind.
                case DIGIT0, NUMPAD0:
                    showOrbits = !showOrbits;
                    bodies.forEach(b -> b.setOrbitVisible(showOrbits));
                    break;
                // Rotation angles are unbounded and change 2 degrees per key event; they are
                // applied in updateUniverse.
                case UP:
                    currentRotX -= 2.0;
                    break;
                case DOWN:
                    currentRotX += 2.0;
                    break;
                case LEFT:
                    currentRotY -= 2.0;
                    break;
                case RIGHT:
                    currentRotY += 2.0;
                    break;
                case PAGE_UP:
                    // 望遠（視野を狭める）
                    currentFOV = Math.max(5, currentFOV - 1.0);
                    // The new angle goes to the camera at once, and applyZoom refreshes the HUD
                    // figure; from the initial 75, 70 presses reach the floor of 5.
                    camera.setFieldOfView(currentFOV);
                    applyZoom();
                    break;
                case PAGE_DOWN:
                    // 広角（視野を広げる）
                    currentFOV = Math.min(160, currentFOV + 1.0);
                    // From 75, 85 presses reach the 160 ceiling.
                    camera.setFieldOfView(currentFOV);
                    applyZoom();
                    break;
                case L: 
                    changeLang();
                    break;
                case H:
                    // Only the key guide is hidden; body labels in pane2D have their own switch on
                    // SPACE.
                    keyGuide.setVisible(!keyGuide.isVisible());
                    break;
                case A: // 時間スケールアップ
                    timeScale *= 1.2; // 現在の速度に1.2を掛ける
                    // Starting at 1.0, 21 presses give about 46.0 and the 22nd would give about
                    // 55.2, which is clamped to 50.
                    if (timeScale > 50.0) timeScale = 50.0;
                    applyTimeScale();
                    break;
                case Z: // 時間スケールダウン
                    timeScale /= 1.2; // 現在の速度を1.2で割る
                    // Starting at 1.0, 25 presses give about 0.0105 and the 26th would fall below
                    // 0.01, so it is clamped there.
                    if (timeScale < 0.01) timeScale = 0.01;
                    applyTimeScale();
                    break;
                case D:
                    // When this is turned off, the camera keeps the height it last reached rather
                    // than returning to the start.
                    this.dynamicOrbitEnabled = !this.dynamicOrbitEnabled;
                    break;
            default: break;
            }
        });

        // One call per rendered pulse drives the whole simulation; there is no other update loop.
        new AnimationTimer() { @Override public void handle(long now) { updateUniverse(); } }.start();
		stage.setTitle("Solar Arcadia3D 3D");
		stage.show();

        // Write index into backgroundMusics, advanced only after a player is created.
        int n = 0;
        for (String musicFileName : musicFileNames) {
            try {
                String resourcePath = null;
                
                // クラスパスから検索 (パッケージ階層に合わせる場合)
                java.net.URL resourceUrl = getClass().getResource(musicFileName);
                if (resourceUrl != null) {
                    resourcePath = resourceUrl.toExternalForm();
                } else {
                	// ワーキングディレクトリ直下から検索
                    java.io.File externalFile = new java.io.File(musicFileName);
                    // Used only when the classpath lookup fails; if neither exists, the file is
                    // reported and skipped.
                    if (externalFile.exists()) {
                        resourcePath = externalFile.toURI().toString();
                    }
                }
    
                if (resourcePath != null) {
                    MediaPlayer player = new MediaPlayer(new Media(resourcePath));
                    this.backgroundMusics[n++] = player;
        
                    // Each track loops forever, with a random volume in [0.1, 0.2) and a random
                    // playback rate in [0.4, 0.8) set before play, so the four tracks drift apart.
                    player.setCycleCount(MediaPlayer.INDEFINITE); // 無限ループ
                    player.setVolume(0.1 + Math.random() * 0.1); 
                    player.setRate(0.4 + Math.random() * 0.4);   
                    player.play();
                } else {
                    System.err.println("音楽ファイルが見つかりません: " + musicFileName);
                }
            } catch (Exception e) {
                System.err.println("BGMの読み込みに失敗しました: " + e.getMessage());
            }
        }
	}

    /**
     * ステージにシーンを設定します.
     * @param stage	ステージ
     */
    private void setupScene(Stage stage) {
        this.paneMain = new StackPane();

        this.pane3D   = new Group();
        // Y is listed first, so it is the outer transform: points are tilted by the X rotation in
        // the group's own frame and then turned about Y.
        this.pane3D.getTransforms().setAll(worldRotateY, worldRotateX);
        // The true argument gives this subscene a depth buffer so nearer bodies hide farther ones;
        // the size binding below lets it follow the window instead of the fixed WIDTH and HEIGHT.
        this.subScene3D = new SubScene(pane3D,WIDTH,HEIGHT,true,SceneAntialiasing.BALANCED);
        this.subScene3D.setFill(Color.BLACK);
        this.subScene3D.widthProperty().bind(this.paneMain.widthProperty());
        this.subScene3D.heightProperty().bind(this.paneMain.heightProperty());

        this.pane2D   = new Pane();
        this.pane2D.prefWidthProperty().bind(this.paneMain.widthProperty());
        this.pane2D.prefHeightProperty().bind(this.paneMain.heightProperty());
        this.subScene2D = new SubScene(pane2D,WIDTH,HEIGHT);
        // The transparent fill lets the 3D view show through, so labels in pane2D appear drawn
        // over the bodies.
        this.subScene2D.setFill(Color.TRANSPARENT);
        this.subScene2D.widthProperty().bind(this.paneMain.widthProperty());
        this.subScene2D.heightProperty().bind(this.paneMain.heightProperty());

        keyGuide = new VBox();
        keyGuide.setPadding(new Insets(20));
        // Mouse-transparent so the HUD never takes input meant for the scenes under it.
        keyGuide.setMouseTransparent(true);
        keyGuide.setAlignment(Pos.TOP_LEFT);
        keyGuide.setCache(true);
        keyGuide.setCacheHint(CacheHint.QUALITY);

        // 共通スタイル: 等幅フォントのCourier Newを指定
        String baseStyle = "-fx-fill: #C0C0C0; -fx-font-family: 'Courier New'; -fx-font-size: 11px; -fx-font-weight: bold;";
        
        // The later -fx-fill in the same inline style overrides the grey from baseStyle, making
        // only the title green.
        textTitle.setStyle(baseStyle + "-fx-fill: #00FF00;");
        textTitle.setText("--- CONTROLS ---");

        Text[] nodes = { textLang, textMove, textZoom, textLabel, textDynamicOrbit, textHUDHidden, textOrbitHidden, 
                         textOrbitPlanet, textOrbitElliptic, textOrbitComet, textSpeedInfo };
        Stream.of(nodes).forEach(n -> n.setStyle(baseStyle)); 

        // changeLang flips the value before use, so setting "en" here makes the HUD start in
        // Japanese; bodies is still empty, so no labels are touched yet.
        lang = "en";
        changeLang();

        keyGuide.getChildren().addAll(textTitle, textLang, textMove, textZoom, textLabel, textDynamicOrbit, textHUDHidden, 
                                      textOrbitHidden, textOrbitPlanet, textOrbitElliptic, textOrbitComet, textSpeedInfo);

        // StackPane paints children in list order: 3D scene at the bottom, label overlay above it,
        // HUD on top.
        paneMain.getChildren().addAll(subScene3D, subScene2D, keyGuide);
        StackPane.setAlignment(keyGuide, Pos.TOP_LEFT);

        // A fixed-eye camera whose position is its own translation; the far clip of 5,000,000
        // keeps very distant bodies, such as one placed with a first value of 20000, from being
        // cut off.
        camera  = new PerspectiveCamera(true);
        camera.setNearClip(0.01);
        camera.setFarClip(5000000.0);
        camera.setTranslateZ(-camDist);
        // Same formula as updateUniverse: with orbitTime 0.41 and ORBIT 40 the start height is
        // about -sin(0.41)·40 ≈ -15.9.
        camera.setTranslateY(-Math.sin(orbitTime) * ORBIT);
        camera.setFieldOfView(currentFOV);
        this.subScene3D.setCamera(camera);

        Scene scene = new Scene(paneMain, WIDTH, HEIGHT, true, SceneAntialiasing.BALANCED);
        scene.setFill(Color.BLACK);
        stage.setScene(scene);
    }

    /**
     * 疑似（3D）宇宙を生成します.
     */
    private void createUniverse() {
        Random rand = new Random();

        // The sun is the first entry in bodies and the first node in pane3D.
        addBody(new SunBody("", "", 15, 
        						"image/2k_sun.jpg",
        						Color.ORANGE));

		// The PointLight keeps its default position at the group origin; the dim grey AmbientLight
		// keeps unlit sides from going fully black.
		pane3D.getChildren().add( new PointLight(Color.WHITE) );
	    pane3D.getChildren().add( new AmbientLight(Color.rgb(50, 50, 50)) );

        addBody(new PlanetBody("水星",  "Mercury",   60, 0.320, 3.0,  0.010, 
        						"image/2k_mercury.jpg",
        						Color.GRAY));
        addBody(new PlanetBody("金星",  "Venus",    90, 0.240, 5.0, 177.3,
        						"image/2k_venus_atmosphere.jpg",
        						Color.GOLD));
        addBody(new PlanetBody("地球",  "Earth",    130, 0.200, 5.5, 23.4, 
        						"image/2k_earth_daymap.jpg",
        						Color.SKYBLUE));
        addBody(new PlanetBody("火星",  "Mars",     180, 0.160, 4.5, 25.2,
        						"image/2k_mars.jpg",
        						Color.ORANGERED));
        
        // These named locals are shared by Jupiter and the 400 bodies built in the loop below,
        // which therefore get the same speed value.
        double orbitRadius = 300;	// 力学的中心からの距離
        double orbitSpeed = 0.10;	// 公転速度
        double planetDiameter = 12.0;	// 天体の直径
        double axialTilt = 3.1;	// 自転軸の傾き(度)
        double startAngle = 12.0;	// 軌道上の初期位置(度)

        // 巨大ガス惑星
        PlanetBody jupiter = new PlanetBody("木星",  "Jupiter",  orbitRadius, orbitSpeed, planetDiameter, axialTilt,
        									"image/2k_jupiter.jpg",
        									Color.WHEAT, startAngle);
        // Arguments to addPlanetRing are passed as given; they must be called before addBody,
        // which adds the node to the scene.
        jupiter.addPlanetRing(1.2, 1.5, null, 0.000005);
        addBody(jupiter);

        // 木星と同じ軌道上で前後60度に集まる小天体群
        for (double side : new double[]{60.0, -60.0}) {
        	for (int i = 0; i < 200; i++) {
        		// Radius has mean 297 and standard deviation 6, since the Gaussian is scaled by 6
        		// and then shifted by -3.
        		double radius = orbitRadius + rand.nextGaussian() * 6.0 - 3.0;
            	// Start angle is Jupiter's 12 degrees ±60 plus Gaussian noise scaled by 8 and
            	// shifted by -4, giving means of 68 and -52 degrees with spread 8.
            	addBody(new PlanetBody("", "", radius, orbitSpeed,
                		Math.random()*0.2 + 0.1,
                		0,
                		null,
                		Color.DARKGRAY,
                		startAngle + side + rand.nextGaussian() * 8.0 - 4.0
                		));
        	}
        }
        
        // 土星
        PlanetBody saturn = new PlanetBody("土星",  "Saturn",   420,  0.060,10.0, 26.7,
        									"image/Solarsystemscope_texture_2k_saturn.jpg",
        									Color.KHAKI);
        saturn.addPlanetRing(1.1, 2.3, "image/2k_saturn_ring_alpha.png", 0.1);
        addBody(saturn);
        
        // 天王星
        PlanetBody uranus = new PlanetBody("天王星", "Uranus",   510,    0.040,  8.0, 97.8,
			    					        null,
			    					        Color.LIGHTBLUE);
        uranus.addPlanetRing(1.3, 2.0, null, 0.000015);
        addBody(uranus);

        // 海王星    
        PlanetBody neptune = new PlanetBody("海王星","Neptune",  580,    0.030,  7.8, 28.3,
        								null,
        								Color.CORNFLOWERBLUE);
        neptune.addPlanetRing(1.2, 1.6, null, 0.00002);
        addBody(neptune);
        
        // 小惑星帯	
		for (int i = 0; i < 300; i++) {
            // Radius has mean 225 and standard deviation 10, and speed is drawn uniformly from
            // [0.100, 0.105).
            double radius = 225 + rand.nextGaussian() * 10.0;
        	addBody(new PlanetBody("", "", radius, 0.100 + Math.random()*0.005, 0.8, 0, null, Color.GRAY));
        }
        
        // 主要矮惑星	
        addBody(new PlanetBody("ケレス","Ceres",    235,    0.134,  1.5,  0.000, 
        						null,
        						Color.SILVER));
        addBody(new EllipticalBody("パラス","Pallas",   240,  230, 0.106,10, 0, 34.8,     1.2, null,
    			Color.rgb(180,180,200)));

        // 準惑星
        addBody(new EllipticalBody("冥王星","Pluto",  600,  550,    0.02,100.0, 0, -17.0,    3.0, null,
        		Color.LIGHTGRAY));
        addBody(new EllipticalBody("ハウメア","Haumea", 640,  580,    0.018,120.0, 200, -28.0,    2.5, null,
        		Color.WHITE));
        addBody(new EllipticalBody("マケマケ","Makemake",680,  650,  0.016,80.0, 45, -29.0,    2.6, null,
        		Color.TOMATO));
        addBody(new EllipticalBody("エリス",  "Eris",   800,  600,  0.014,200.0, 150, -44.0,    2.8, null,
        		Color.LIGHTYELLOW));
        addBody(new EllipticalBody("クワオアー","Quaoar", 720,  700,  0.012,50.0, 20,   -8.0,    2.4, null,
        		Color.CHOCOLATE));
        addBody(new EllipticalBody("オルクス","Orcus",   610,  560,    0.020,110.0, 180, -20.0,    2.3, null,
        		Color.DARKGRAY));
        addBody(new EllipticalBody("ヴァルナ","Varuna",  630,  600 ,   0.015,70.0, 10,   -17.2,    2.2, null,
        		Color.SIENNA));
        addBody(new EllipticalBody("イクシオン","Ixion",  620,  570,    0.019,90.0, 80,   -19.6,    2.1, null,
        		Color.INDIANRED));
        addBody(new EllipticalBody("共工",    "Gonggong", 1100,  500,   0.011,240.0, 120, -30.7,    2.7, null,
        		Color.FIREBRICK));
        addBody(new EllipticalBody("2002 MS4","2002 MS4", 650,   640,   0.013,30.0, 210, -17.7,    2.0, null,
        		Color.DARKSLATEGRAY));
        addBody(new EllipticalBody("サラキア","Salacia", 620,  590,   0.017,100.0, 300, -23.9,    2.2, null,
        		Color.ROSYBROWN));
        addBody(new EllipticalBody("ヴィシュヌ","Vishnu",   600,  400 ,   0.022,180.0,    50,   -29.3,    1.5, null,
        		Color.DARKBLUE));

        // 彗星
        addBody(new CometBody("ハレー彗星", "Halley", 700, 200, 0.15, 500, 45, 18.0, 1.2, Color.LIGHTBLUE));
        addBody(new CometBody("池谷・関彗星", "Ikeya-Seki", 900, 100, 0.10, 800, 30, 140.0, 1.5, Color.ALICEBLUE));
        addBody(new CometBody("６７Ｐ彗星", "67P/C-G", 500, 300, 0.10, 200, 180, 7.0, 1.4, Color.LIGHTGREY));
        
        addBody(new CometBody("西村彗星", "Nishimura", 600, 100, 0.125, 580, 10, 132.0, 1.1, Color.SPRINGGREEN));
        addBody(new CometBody("ＳＬ９彗星", "Shoemaker-Levy 9", 320, 150, 0.10, 100, 10, 5.0, 0.8, Color.MEDIUMPURPLE));
        addBody(new CometBody("百武彗星", "Hyakutake", 1200, 150, 0.20, 1100, 120, 124.0, 1.3, Color.AQUAMARINE));
        addBody(new CometBody("ヘール・ボップ彗星", "Hale-Bopp", 1000, 300, 0.125, 900, 280, 89.0, 2.5, Color.WHITE));
        
        addBody(new CometBody("ラヴジョイ彗星", "Lovejoy", 800, 120, 0.225, 790, 15, 101.0, 1.0, Color.LIMEGREEN));
        addBody(new CometBody("スウィフト・タットル", "Swift-Tuttle", 1000, 150, 0.12, 950, 60, 113.0, 1.5, Color.LIGHTGOLDENRODYELLOW));
        addBody(new CometBody("アイソン", "ISON", 1200, 50, 0.20, 1180, 20, 62.0, 1.3, Color.PALEGOLDENROD));
        addBody(new CometBody("エンケ", "Encke", 400, 150, 0.30, 200, 30, 11.0, 0.9, Color.LIGHTPINK));
        
				// 超長楕円
        addBody(new CometBody("ボリソフ", "Borisov", 15000, 300, 0.03, 8000, 10, 44.0, 0.7, Color.LIGHTSTEELBLUE));
		addBody(new CometBody("1811年大彗星", "Great Comet of 1811", 1500, 100, 0.10, 1400, 45, 107.0, 2.0, Color.GOLDENROD));
		addBody(new CometBody("ドナティ", "Donati", 800, 120, 0.20, 750, 100, 117.0, 1.8, Color.LIGHTCYAN));
		addBody(new CometBody("1882年大彗星", "Great Sept. Comet", 1100, 50, 0.25, 1080, 200, 142.0, 1.6, Color.WHITE));
        addBody(new CometBody("パンスターズ", "PANSTARRS", 950, 130, 0.18, 900, 30, 84.0, 1.2, Color.SKYBLUE));
        addBody(new CometBody("ネオワイズ", "NEOWISE", 700, 80, 0.20, 650, 150, 129.0, 1.4, Color.LIGHTYELLOW));

        addBody(new CometBody("オウムアムア", "'Oumuamua", 20000, 200, 0.02, 10000, 60, 120.0, 0.5, Color.SADDLEBROWN));   
            
        addBody(new EllipticalBody("セドナ", "Sedna", 1500, 800, 0.004, 1200, 90, -11.0, 2.5, null, Color.ORANGE));
        addBody(new EllipticalBody("ザ・ゴブリン", "The Goblin", 10000, 800, 0.004, 9000, 300, 11.6, 0.8, null, Color.DARKRED));
        addBody(new EllipticalBody("ドラック", "Drac", 400, 350, 0.08, 50, 0, 103.0, 0.8, null, Color.DARKRED));
        addBody(new EllipticalBody("キロン", "Chiron", 900, 800, 0.012, 400, 200, -7.0, 1.8, null, Color.CYAN));
        addBody(new EllipticalBody("ビー・ゼット", "Bee-Zed", 300, 290, 0.1, 5, 0, 163.0, 0.8, null, Color.LIME));
        
        // Each pass adds one body with d uniform in [600, 800) and tilt uniform in [-10, 10).
        for (int i = 0; i < 500; i++) {
            double d = 600 + Math.random() * 200;
            double tilt = (Math.random() - 0.5) * 20;
            // Speed falls with the square root of distance, scaled so that d = 580 would give
            // 0.016; d = 600 gives about 0.0157 and d near 800 about 0.0136.
            double v = 0.016 * Math.sqrt(580.0 / d);
            
            addBody(new EllipticalBody("", "", d, d * 0.98, v, d * 0.02, Math.random() * 360, tilt, 0.8, null, Color.WHITESMOKE));
        }
        
        // Built after all bodies, so these nodes come after the bodies in pane3D's child list.
        this.oortCloud = new OortCloud(this.pane3D, 500);
        this.spaceWind = new SpaceWind(this.pane3D, 100);
        this.milkyWayImage = new MilkyWayImage(this.pane3D);
    }

    /**
     * 天体を追加します.
     * @param b	天体
     */
    private void addBody(CelestialBody b) {
        // Every body enters the list whether or not it has an orbit group or a label, so all of
        // them receive update, time-scale and language calls.
        bodies.add(b);

        pane3D.getChildren().add(b.getNode());
        if (b.getOrbitGroup() != null) {
            pane3D.getChildren().add(b.getOrbitGroup());
            // A new orbit starts in the current global state from key 0, not in any per-category
            // state.
            b.setOrbitVisible(showOrbits);
        }
        if (b.getTextLabel() != null) {
            pane2D.getChildren().add(b.getTextLabel());
            // The label needs the 3D subscene to map its body's 3D position to 2D overlay
            // coordinates.
            b.setSubScene3D(subScene3D);    // 3Dシーンの座標変換用にサブシーンのリンク
        }
    }

    /**
     * 疑似（3D）宇宙の情報を更新します.
     */
    private void updateUniverse() {

        // ワールド全体を回転させて視点の回転を表現
        this.worldRotateX.setAngle(currentRotX);
        this.worldRotateY.setAngle(currentRotY);
        // camDist stays 0 in this code, so the camera stays at z = 0.
        this.camera.setTranslateZ(-camDist); 
        
        if(this.dynamicOrbitEnabled) {
	        // At 0.001 per frame, one full up-and-down cycle takes about 2π/0.001 ≈ 6283 frames,
	        // about 105 seconds at 60 frames per second.
	        this.orbitTime += ORBIT_TIME; // 毎フレーム少しだけ動かす
	
	        // 浮遊感の強い軌道計算
	        this.camera.setTranslateY(-Math.sin(this.orbitTime) * ORBIT); // 上下に動く
        }
        // Never below 0.5; with camDist at 0 it is 0.5, and it would reach 1.0 only at a camDist
        // of 1500.
        double scaleFade = Math.max(0.5, camDist / 1500.0);
        // Every frame, each body gets the current rotation, distance, fade and label switch.
        bodies.forEach(b -> b.update(currentRotX, currentRotY, camDist, scaleFade, showLabels));
        
        // 宇宙風の更新呼び出し
        if (this.spaceWind != null) {
            this.spaceWind.updateSpaceWind();
        }
    }

    /**
     * 指定された種別の天体に対して、軌道の表示/非表示を切替えます.
     * @param category	天体種別
     */
    private void toggleOrbitByCategory(CelestialBody.Category category) {
        // Each matching body is inverted on its own, so a category with mixed states stays mixed;
        // a body without an orbit group must not carry one of these categories.
        bodies.stream()
              .filter(b -> b.getCategory() == category)
              .forEach(b -> b.setOrbitVisible(!b.getOrbitGroup().isVisible()));
    }
    
    /**
     * 言語設定を変更します.
     */
    private void changeLang() {

    	// Any value other than "ja" becomes "ja", so the first call from setupScene, with "en",
    	// selects Japanese.
    	this.lang = "ja".equals(this.lang) ? "en" : "ja";
        // updateHUDTexts also calls applyTimeScale, which pushes timeScale to every body in
        // addition to refreshing the text.
        updateHUDTexts(); // 他のテキストも一括更新
        bodies.forEach(b -> b.updateLabelLanguage(this.lang));
    }

    /**
     * HUD（ヘッドアップディスプレイ）の文字列を更新します.
     */
    private void updateHUDTexts() {

        // The Japanese variant differs only by its full-width colon.
        this.textLang.setText(this.lang.equals("ja") ? "L：English／Japanese" : "L: English／Japanese");
        this.textMove.setText(this.lang.equals("ja") ? "カーソルキー：カメラ回転操作 （Ｘ／Ｙ）" : "Arrow Keys: Rotate Camera (X/Y)");
        this.textLabel.setText(this.lang.equals("ja") ? "スペースキー：天体ラベル表示切替" : "Space: Toggle Planet Labels");
        this.textDynamicOrbit.setText(this.lang.equals("ja") ? "Ｄキー：ダイナミック・オービット（浮遊感）" : "D: Dynamic Orbit (Floating Motion) ");
        this.textHUDHidden.setText(this.lang.equals("ja") ? "Ｈキー：UI表示／非表示" : "H: Show/Hide UI");
        this.textOrbitHidden.setText(this.lang.equals("ja") ? "0：軌道ライン全天体非表示" : "0: Hide All Orbit Lines");
        this.textOrbitPlanet.setText(this.lang.equals("ja") ? "1：惑星軌道ライン表示" : "1: Show Planetary Orbit Lines");
        this.textOrbitElliptic.setText(this.lang.equals("ja") ? "2：楕円軌道天体 軌道ライン表示" : "2: Show Elliptical/Inclined Orbit Lines");
        this.textOrbitComet.setText(this.lang.equals("ja") ? "3：彗星軌道ライン表示" : "3: Show Comet Orbit Lines");
        
        // These two are called here because they build textSpeedInfo and textZoom, which are not
        // set above.
        applyTimeScale(); 
        applyZoom();
    }

    /**
     * 時間スケールを全天体に適用し、表示を更新します.
     */
    private void applyTimeScale() {
        // Each body is given the new scale; the HUD line is always in English and shows two
        // decimals, such as "1.44 x" after two A presses.
        bodies.forEach(b -> b.setTimeScale(this.timeScale));
        this.textSpeedInfo.setText(String.format("Time Scale A-UP/Z-DOWN: %.2f x", this.timeScale));
    }

    /**
     * 視野角の表示ラベルを更新します。
     */
    private void applyZoom() {
    	// Shows the angle with one decimal, such as "FOV: 74.0" after one PAGE_UP from 75.
    	this.textZoom.setText(this.lang.equals("ja") ? 
    			String.format("PageUP/Down ：視野角調整（広角／望遠） [FOV: %.1f]", currentFOV) :
    			String.format("PageUP/Down: Adjust FOV (Wide/Tele) [FOV: %.1f]", currentFOV));
    }

	/**
	 * アプリケーションのメイン。
	 * @param args	引数
	 */
	public static void main(String[] args) {launch(args);}
}
