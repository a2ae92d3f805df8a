/*
 * An Android activity that turns taps on image buttons into sound and image effects. The left and
 * right buttons step a six-position mode and a four-frame dial image. The two push buttons play a
 * click sound and then the sound sequence for the current mode. The change button toggles a morph
 * state that keeps a waiting sound looping. The shared `doing` flag makes most buttons ignore taps
 * while a sequence runs, and completion listeners or the mode branches clear it. Players are
 * created in onCreate, partly released in onStop and recreated in onRestart, and the rest are
 * released in onDestroy.
 */
package jp.com.WelroVik;

import android.app.Activity;
import android.app.Dialog;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.Calendar;

/**
 * setLayout registers this activity as the click listener for all five buttons, and onClick
 * dispatches on the view id.
 */
public class MorphinBraceActivity extends Activity implements OnClickListener {
	//音関連
	private SoundPool sp;
	//ダイアル回転用効果音
	private int se_dial;
	//サウンド
	private MediaPlayer mp_name_mode;
	private MediaPlayer mp_analyze_mode;
	private MediaPlayer mp_waza_mode;
	private MediaPlayer mp_push1;
	private MediaPlayer mp_call_mode;
	/**
	 * A new player is created on every Call run from a raw resource chosen by the clock second.
	 * The previous one is released before each replacement and in onStop.
	 */
	private MediaPlayer mp_call;
	/**
	 * A new player is created on every Drive run, releasing the previous one first.
	 */
	private MediaPlayer mp_drive;
	private MediaPlayer mp_morphin_time;
	/**
	 * Created when the morph starts and looped until the change button is pressed again.
	 */
	private MediaPlayer mp_wait;
	private MediaPlayer mp_change;
	private MediaPlayer mp_special_mode;
	/**
	 * A new player is created on every Special run from a resource chosen by the clock second.
	 */
	private MediaPlayer mp_special;
	//UIコントロール
	private ImageView right;
	private ImageView left;
	private ImageView gb_btn1;
	private ImageView gb_btn2;
	private ImageView change_btn ;
	private ImageView dial;
	//アニメーション用Dialog
	private Dialog m_AnimDlg;
	private ImageView imageView;
	private ImageView select_menu;
	//モード選択用定数
	private final int DIAL_RIGHT = 0;	//右回転
	private final int DIAL_LEFT = 1;	//左回転
	private final int NAME_MODE = 0;	//007
	private final int CALL_MODE = 1;	//Call
	private final int DRIVING_MODE = 2;	//Driving
	private final int ANALYZE_MODE = 3;	//Analyze
	private final int WAZA_MODE = 4;	//必殺
	private final int SPECIAL_MODE = 5;	//Special
	/**
	 * Ranges 0 to 5, matching the mode constants, and wraps in both directions. The menu image
	 * shown is "menu" plus nMode+1, so menu1 to menu6.
	 */
	private int nMode = 0;	//007ボタンの状態
	//処理用フラグ
	private boolean doing = false;	//アニメーション再生&音声処理中
	/**
	 * Set only after the morph sound finishes. Pressing change during the morph animation is
	 * therefore rejected, because doing is true and this flag is still false.
	 */
	private boolean bChangeState = false;	//ベルトへの変身中フラグ
	//必殺モードで再生する技を制御
	private int nWazaKind = 0;
	//CallModeで再生するボイスを制御
	private int nCallState = 0;
	//Callボイスと共に表示するメッセージ
	private String strMsg = "";
	//DriveModeのアニメーション画像パターンを指定
	private int nDriveState = 0;
	/**
	 * Each of these three counters cycles 0, 1, 2 and picks one of three images for its own drive
	 * sound. It advances only when that sound plays.
	 */
	private int nDriveKind1 = 0;
	private int nDriveKind2 = 0;
	private int nDriveKind3 = 0;
	/**
	 * Holds 0 to 6, taken from the clock second mod 7.
	 */
	private int nSpecialState = 0;
	
	/**
	 * Dial frame index, always 1 to 4, shown as morphinbrace, morphinbrace2, morphinbrace3 or
	 * morphinbrace4.
	 */
	private int nPushState = 1;	//ダイアルボタンの変化時の変化イメージ制御変数
	
	/**
	 * ダイアルボタンの画像変更処理
	 * @param direction 回転方向
	 */
	private void changeDialImg(int direction){
		//ダイアルの画像を回転させる
		if(direction == DIAL_RIGHT){
			// Right rotation steps forward and wraps from 4 to 1, for example 3 becomes 4 and 4
			// becomes 1.
			if(nPushState == 4){
				nPushState = 1;
			}
			else{
				nPushState++;
			}
		}
		else{
			// Left rotation steps back and wraps from 1 to 4.
			if(nPushState == 1){
				nPushState = 4;
			}
			else{
				nPushState--;
			}
		}
		switch(nPushState){
		case 1:
			dial.setImageResource(R.drawable.morphinbrace);
			break;
		case 2:
			dial.setImageResource(R.drawable.morphinbrace2);
			break;
		case 3:
			dial.setImageResource(R.drawable.morphinbrace3);
			break;
		case 4:
			dial.setImageResource(R.drawable.morphinbrace4);
			break;
		}
	}
	
	/**
	 * Runs when the call_mode sound completes. It plays the voice that doCallMode prepared and
	 * shows that image with strMsg as a long toast. The listener set in doCallMode dismisses the
	 * dialog and clears doing when the voice ends.
	 */
	private void doCall(){		
		mp_call.start();
		m_AnimDlg.setContentView(imageView);
		m_AnimDlg.show();
		Toast.makeText(MorphinBraceActivity.this, strMsg, Toast.LENGTH_LONG).show();
	}
	
	private void doCallMode(){		//CallModeを実行する
		// The second of the current minute mod 15 gives 0 to 14. For example, second 47 gives 2,
		// so the sound is call_3 and the image is call_02.
		nCallState = Calendar.getInstance().get(Calendar.SECOND) % 15;
		String soundName = "call_" + String.valueOf(nCallState + 1);
		// The old voice player is released before it is replaced, so only one call player is held
		// at a time.
		if(mp_call!=null) mp_call.release();
		// The resource is looked up by name at run time, so raw resources call_1 to call_15 must
		// exist under these exact names.
		mp_call = MediaPlayer.create(this,getResources().getIdentifier(soundName, "raw", getPackageName()));
		//各種callボイスの切替
		switch(nCallState){
		case 0:
			imageView.setImageResource(R.drawable.call_01);
			strMsg = "我一定会救你们的！就这么约定了！";
			break;
		case 1:
			imageView.setImageResource(R.drawable.call_03);
			strMsg = "这家伙由我来对付！";
			break;
		case 2:
			imageView.setImageResource(R.drawable.call_02);
			strMsg = "这家伙由我来打败";
			break;
		case 3:
			imageView.setImageResource(R.drawable.call_03);
			strMsg = "未来可以改变！我相信飞羽真，相信人的坚强。人们的信念创造了这个世界，创造了未来，对吗？";
			break;
		case 4:
			imageView.setImageResource(R.drawable.call_02);
			strMsg = "没关系，放心，有我在呢。";
			break;
		case 5:
			imageView.setImageResource(R.drawable.call_01);
			strMsg = "一定要保护！用我们的力量！";
			break;
		case 6:
			imageView.setImageResource(R.drawable.call_02);
			strMsg = "飞羽真，要在这里打败他";
			break;
		case 7:
			imageView.setImageResource(R.drawable.call_01);
			strMsg = "超越觉悟就会有希望！";
			break;
		case 8:
			imageView.setImageResource(R.drawable.call_03);
			strMsg = "那是我的责任，是我应付的罪";
			break;
		case 9:
			imageView.setImageResource(R.drawable.call_01);
			strMsg = "故事的结局，由我们来决定！";
			break;
		case 10:
			imageView.setImageResource(R.drawable.call_03);
			strMsg = "不管那家伙怎么做，我都不会犹豫了";
			break;
		case 11:
			imageView.setImageResource(R.drawable.call_02);
			strMsg = "保护书，维护世界的和平是我们的使命";
			break;
		case 12:
			imageView.setImageResource(R.drawable.call_02);
			strMsg = "对水势剑流水起誓，我一定会保护这个世界！";
			break;
		case 13:
			imageView.setImageResource(R.drawable.call_01);
			strMsg = "故事的结局，由我来决定！";
			break;
		case 14:
			imageView.setImageResource(R.drawable.call_03);
			strMsg = "飞羽真，你愿意相信吗？";
			break;
		}
		// The mode sound plays first, and its completion chains into doCall, which starts the
		// voice.
		mp_call_mode.start();
		mp_call_mode.setOnCompletionListener(new OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer mp) {
				doCall();
			}
		});
		// The listener is attached now, before doCall starts mp_call, so the end of the voice
		// always closes the sequence.
		mp_call.setOnCompletionListener(new OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer mp) {
				doing = false;
				m_AnimDlg.dismiss();
			}
		});
		
	}
	private void doDriveMode(){
		//DriveModeを実行する
		if(mp_drive!=null) mp_drive.release();
		// nDriveState cycles 0, 1, 2 across calls, so successive runs play drive_cheetah,
		// drive_gorilla, then drive_rabbit. On the second cheetah run (fourth run overall),
		// nDriveKind1 is 1, so the image is ride_01.
		switch(nDriveState){
		case 0:		//チーター→ゴリラ→ラビットの順番で登場
			switch(nDriveKind1){
			case 0:
				imageView.setImageResource(R.drawable.ride_cb01cheetah);	
				break;
			case 1:
				imageView.setImageResource(R.drawable.ride_01);
				break;
			case 2:
				imageView.setImageResource(R.drawable.ride_cb01cheetahb);
				break;
			}
			mp_drive = MediaPlayer.create(MorphinBraceActivity.this,R.raw.drive_cheetah);
			if(nDriveKind1 == 2) nDriveKind1 = 0;
			else nDriveKind1++;
			break;
		case 1:
			switch(nDriveKind2){
			case 0:
				imageView.setImageResource(R.drawable.ride_gt02gorilla);	
				break;
			case 1:
				imageView.setImageResource(R.drawable.ride_02);
				break;
			case 2:
				imageView.setImageResource(R.drawable.ride_gt02gorillab);
				break;
			}
			mp_drive = MediaPlayer.create(MorphinBraceActivity.this,R.raw.drive_gorilla);
			if(nDriveKind2 == 2) nDriveKind2 = 0;
			else nDriveKind2++;
			break;
		case 2:
			switch(nDriveKind3){
			case 0:
				imageView.setImageResource(R.drawable.ride_rh03rabbit);	
				break;
			case 1:
				imageView.setImageResource(R.drawable.ride_03);	
				break;
			case 2:
				imageView.setImageResource(R.drawable.ride_rh03rabbitb);
				break;
			}
			mp_drive = MediaPlayer.create(MorphinBraceActivity.this,R.raw.drive_rabbit);
			if(nDriveKind3 == 2) nDriveKind3 = 0;
			else nDriveKind3++;
			break;
		}//END OF switch (nDriveState)
		// The dialog appears before the sound starts and closes from the completion listener.
		m_AnimDlg.setContentView(imageView);
		m_AnimDlg.show();
		mp_drive.start();
		mp_drive.setOnCompletionListener(new OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer mp) {
				doing = false;
				m_AnimDlg.dismiss();
			}
		});
		// The animal counter advances after this run has chosen its sound, so the next call moves
		// to the next animal.
		if(nDriveState == 2) nDriveState = 0;
		else nDriveState++;
	}
	
	private void doSpecialMode(){
		//SpecialModeを実行する
		nSpecialState = Calendar.getInstance().get(Calendar.SECOND) % 7;
		String soundName = "special_" + String.valueOf(nSpecialState + 1);
		if(mp_special!=null) mp_special.release();
		mp_special = MediaPlayer.create(MorphinBraceActivity.this,getResources().getIdentifier(soundName, "raw", getPackageName()));
		//SE再生
		mp_special_mode.start();
		// The special_mode sound effect plays first. Its completion starts the voice created
		// above.
		mp_special_mode.setOnCompletionListener(new OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp_special.start();
			}
		});
		//音声について終了後に終了通知を行う
		mp_special.setOnCompletionListener(new OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer mp) {
				doing = false;	//処理状態
			}
		});
	}
	//レイアウトを設定
	private void setLayout() {
		//画面サイズを取得
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		//左ボタン
		left = (ImageView)findViewById(R.id.p202);
		left.setClickable(true);
		left.setOnClickListener(this);
		//右ボタン
		right = (ImageView)findViewById(R.id.p205);
		right.setClickable(true);
		right.setOnClickListener(this);
		//GaoBuster１ボタン
		gb_btn1 = (ImageView)findViewById(R.id.p203);
		gb_btn1.setClickable(true);
		gb_btn1.setOnClickListener(this);
		//GaoBuster２ボタン
		gb_btn2 = (ImageView)findViewById(R.id.p204);
		gb_btn2.setClickable(true);
		gb_btn2.setOnClickListener(this);
		//ChangeButton
		change_btn = (ImageView)findViewById(R.id.p206);
		change_btn.setClickable(true);
		change_btn.setOnClickListener(this);
		//dial
		dial = (ImageView)findViewById(R.id.morphinbrace);
		//選択中モードのメニュー画像
		select_menu = (ImageView)findViewById(R.id.select_menu);
		// The dialog is created once and reused by every effect. Each effect replaces its content
		// with the single shared imageView before showing it.
		m_AnimDlg = new Dialog(MorphinBraceActivity.this, R.style.DialogEffect);
		m_AnimDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		imageView = new ImageView(MorphinBraceActivity.this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.p202:
			if(!doing){
				// The dial sound effect plays through the SoundPool at full volume, without
				// looping.
				sp.play(se_dial, 1.0F, 1.0F, 0, 0, 1.0f);
				//ダイアルの画像を回転させる
				changeDialImg(DIAL_LEFT);
				//ここを通るたびにnModeを操作
				if(nMode == 0) nMode = 5;
				else nMode = nMode - 1;
				// For example, nMode 0 rotated left becomes 5 and shows menu6.
				String cropImgName = "menu" + String.valueOf(nMode + 1);
				int ImageResource   = getResources().getIdentifier(cropImgName, "drawable", getPackageName());
				select_menu.setImageResource(ImageResource);
			}
			break;
		case R.id.p205:
			if(!doing){
				sp.play(se_dial, 1.0F, 1.0F, 0, 0, 1.0f);
				//ダイアルの画像を回転
				changeDialImg(DIAL_RIGHT);
				if(nMode == 5) nMode = 0;
				else nMode = nMode + 1;
				String cropImgName = "menu" + String.valueOf(nMode + 1);
				int ImageResource   = getResources().getIdentifier(cropImgName, "drawable", getPackageName());
				select_menu.setImageResource(ImageResource);
			}
			break;
		case R.id.p203:
		case R.id.p204:
			if(!doing){
				// The click sound plays first. The mode's own sound starts only when the click
				// completes, through the listener below.
				mp_push1.start();
				//モードに応じた画像切替
				switch(nMode){
				case NAME_MODE:
					imageView.setImageResource(R.drawable.gobusters);
					m_AnimDlg.setContentView(imageView);
					m_AnimDlg.show();
					break;
				case WAZA_MODE:
					switch(nWazaKind){
					case 0:
						imageView.setImageResource(R.drawable.waza_01);
						break;
					case 1:
						imageView.setImageResource(R.drawable.waza_02);
						break;
					}
					m_AnimDlg.setContentView(imageView);
					m_AnimDlg.show();
					// nWazaKind alternates 0 and 1, switching between waza_01 and waza_02 on each
					// Waza press.
					if(nWazaKind == 1) nWazaKind = 0;
					else nWazaKind++;
					break;
				}
				// The listener is replaced on every press. doing becomes true only once the click
				// has finished.
				mp_push1.setOnCompletionListener(new OnCompletionListener(){
					@Override
					public void onCompletion(MediaPlayer mp) {
						doing = true;	//処理に忙しいフラグを立てて排他制御
						//nModeに応じたサウンドを呼び出す
						switch(nMode){
						case NAME_MODE:	//007モード
							mp_name_mode.start();
							mp_name_mode.setOnCompletionListener(new OnCompletionListener(){
								@Override
								public void onCompletion(MediaPlayer mp) {
									m_AnimDlg.dismiss();	//アイコンを隠す
								}
							});
							// In 007 mode, doing is cleared right away while the mode sound still
							// plays. The dialog closes when that sound ends.
							doing = false;	//処理状態
							break;
						case CALL_MODE:	//Call
							doCallMode();
							break;
						case DRIVING_MODE:
							//Driveモード
							doDriveMode();
							break;
						// Analyze mode plays a sound only and shows no image.
						case ANALYZE_MODE:	//Analyze
							mp_analyze_mode.start();
							doing = false;	//処理終了
							break;
						case WAZA_MODE:	//必殺モード
							mp_waza_mode.start();
							mp_waza_mode.setOnCompletionListener(new OnCompletionListener(){
								public void onCompletion(MediaPlayer mp){
									m_AnimDlg.dismiss();	//アイコンを隠す
								}
							});
							doing = false;	//処理状態
							break;
						case SPECIAL_MODE:
							doSpecialMode();
							break;
						}//END OF switch SWITCH button
					}//END OF onCompletion
				});//END OF mp_push1 setOnCompletionListener
			}
			break;
		case R.id.p206:
			//アニメーションを伴いながら変身＆変身解除
			if (bChangeState || !doing) {
				doing = true;
				if (!bChangeState) {
					//変身処理開始
					mp_morphin_time.start();
					imageView.setImageResource(R.drawable.lets_morphin);
					m_AnimDlg.setContentView(imageView);
					m_AnimDlg.show();
					// Any earlier waiting player is released before a new one is created for this
					// morph.
					if(mp_wait!=null) mp_wait.release();
					mp_wait = MediaPlayer.create(MorphinBraceActivity.this,R.raw.waiting);
					mp_morphin_time.setOnCompletionListener(new OnCompletionListener(){
						@Override
						public void onCompletion(MediaPlayer mp) {
							//アイコンを隠す
							m_AnimDlg.dismiss();
							// The waiting sound loops until the change button stops it. doing
							// stays true during this time, so only the change button responds.
							mp_wait.start();
							mp_wait.setLooping(true);
							//変身状態に切替
							bChangeState = true;
						}
					});
				} else {
					//変身解除
					mp_wait.stop();
					// The change sound plays while lets_morphin3 is shown. Its end clears both
					// flags and re-enables all buttons.
					mp_change.start();
					imageView.setImageResource(R.drawable.lets_morphin3);
					m_AnimDlg.setContentView(imageView);
					m_AnimDlg.show();
					mp_change.setOnCompletionListener(new OnCompletionListener(){
						@Override
						public void onCompletion(MediaPlayer mp) {
							m_AnimDlg.dismiss();
							bChangeState = false;	//変身状態から解除
							doing = false;  //変身処理終了
						}
					});
				}
			}
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);		
		//タイトルバーを表示しない
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        // The title-bar feature is requested before setContentView, which Android requires for
        // window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        setLayout();
        //音系書きこみ
        sp = new SoundPool(8 , AudioManager.STREAM_MUSIC, 0);
        se_dial = sp.load(MorphinBraceActivity.this, R.raw.dial, 1);
        //MediaPlayerを生成
        mp_name_mode = MediaPlayer.create(MorphinBraceActivity.this,R.raw.gobusters);
        mp_analyze_mode = MediaPlayer.create(MorphinBraceActivity.this,R.raw.analyze_mode);
        mp_waza_mode = MediaPlayer.create(MorphinBraceActivity.this,R.raw.waza_mode);
        mp_push1 = MediaPlayer.create(MorphinBraceActivity.this,R.raw.button_push1);		
		mp_call_mode = MediaPlayer.create(MorphinBraceActivity.this,R.raw.call_mode);
        mp_morphin_time = MediaPlayer.create(MorphinBraceActivity.this,R.raw.mophin_time);
        mp_change = MediaPlayer.create(MorphinBraceActivity.this,R.raw.change);
        mp_special_mode = MediaPlayer.create(MorphinBraceActivity.this,R.raw.special_mode);
	}
	
	@Override
	protected void onStop() {
		// Only the per-run and morph-related players are released here. The 007, Analyze and Waza
		// players and the SoundPool are kept until onDestroy.
		super.onStop();

		//MediaPlayer解放
		if(mp_push1!=null){
			mp_push1.release();
			mp_push1=null;
		}
		if(mp_call_mode!=null){
			mp_call_mode.release();
			mp_call_mode=null;
		}
		if(mp_call!=null){
			mp_call.release();
			mp_call=null;
		}
		if(mp_drive!=null){
			mp_drive.release();
			mp_drive=null;
		}
		if(mp_morphin_time!=null){
			mp_morphin_time.release();
			mp_morphin_time=null;
		}
		if(mp_wait!=null){
			mp_wait.release();
			mp_wait=null;
		}
		if(mp_change!=null){
			mp_change.release();
			mp_change=null;
		}
		if(mp_special_mode!=null){
			mp_special_mode.release();
			mp_special_mode=null;
		}
		if(mp_special!=null){
			mp_special.release();
			mp_special=null;
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		//onStopで解放したMediaPlayerを再生成
		mp_push1 = MediaPlayer.create(MorphinBraceActivity.this,R.raw.button_push1);
		mp_call_mode = MediaPlayer.create(MorphinBraceActivity.this,R.raw.call_mode);
		mp_morphin_time = MediaPlayer.create(MorphinBraceActivity.this,R.raw.mophin_time);
		mp_change = MediaPlayer.create(MorphinBraceActivity.this,R.raw.change);
		mp_special_mode = MediaPlayer.create(MorphinBraceActivity.this,R.raw.special_mode);
		// The sounds cut off in onStop never end, so their animations are closed here. A morph
		// that had finished stays, with its waiting loop started again.
		m_AnimDlg.dismiss();
		// When morphed, doing stays true, so only the change button works. Otherwise every button
		// is enabled again.
		doing = bChangeState;
		if(bChangeState){
			mp_wait = MediaPlayer.create(MorphinBraceActivity.this,R.raw.waiting);
			mp_wait.start();
			mp_wait.setLooping(true);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//onStopで解放しないサウンドを解放
		sp.release();
		mp_name_mode.release();
		mp_analyze_mode.release();
		mp_waza_mode.release();
	}
}
