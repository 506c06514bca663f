/*
 * Shows one standard ad banner inside a host ViewGroup, with a close button ("cross") laid over
 * it. draw must run first: it stores the host group, hides it, sizes the banner from the parent's
 * layout params or from measurements, and adds the banner and then the cross as children. When an
 * ad finishes loading, onAdDisplayed posts the cross layout and image update, then tells the
 * visibility listener. The start and end of the refresh delay are reported to the same listener,
 * so setOnVisibilityChangeListener must be called before any ad shows, because these callbacks
 * call the listener directly. When no banner is available, onNoBanner swaps in a shared static
 * default banner that shows one of three bundled images at random.
 */
package com.am.ammob.ads.banner;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.am.ammob.ads.AdListener;
import com.am.ammob.ads.Enums;
import com.am.ammob.ads.Layer;
import com.am.ammob.info.DeviceInfo;
import com.am.pumper.Logging;

import java.io.InputStream;
import java.util.Random;

/**
 * Рекламный баннер
 */
class AMBanner extends AMBaseBanner {

	/**
	 * These public, non-final statics are copied into defaultBanner once, in the static block
	 * below, so changing them later does not change that banner.
	 */
	public static String DEFAULT_BANNER_COMPANY = "Sample Ads";

	public static String DEFAULT_BANNER_NAME = "Default";

	public static String DEFAULT_BANNER_TEXT = "http://banners.example";

	public static int DEFAULT_BANNER_ID = 0;

	/**
	 * One Banner shared by every AMBanner instance; onNoBanner rewrites its level and text each
	 * time before making it current.
	 */
	private static Banner defaultBanner;

	static {
		defaultBanner = new Banner();
		defaultBanner.setBannerId(DEFAULT_BANNER_ID);
		defaultBanner.setCompany(DEFAULT_BANNER_COMPANY);
		defaultBanner.setName(DEFAULT_BANNER_NAME);
		defaultBanner.setText(DEFAULT_BANNER_TEXT);
		// This base URL points at the app's assets, against which the relative image name that
		// onNoBanner writes into the text resolves.
		defaultBanner.setBaseUrl("file:///android_asset/");
		defaultBanner.setRefreshRate(5);
		defaultBanner.setCrossButtonViewMode(1);
		defaultBanner.setCrossButtonSize(100);
		defaultBanner.setCrossButtonPosition(0);
	}

	/**
	 * Вьюгруппа баннера
	 */
	protected ViewGroup adViewGroup;

	/**
	 * Starts HIDDEN; this class only stores it through the accessors below and never changes it
	 * itself.
	 */
	private Enums.StandardBannerShowState showState = Enums.StandardBannerShowState.HIDDEN;

	/**
	 * Слушатель изменения видимости
	 */
	private OnVisibilityChangeListener visibilityChangeListener;

	/**
	 * These are the cross settings last applied by setCrossImage. They start as null and 0 and are
	 * compared with the current banner's values, so the layout and image are rebuilt only when one
	 * of them changes.
	 */
	protected Enums.CrossMode crossMode;

	protected int crossSize;

	protected Enums.CrossPosition crossPosition;

	/**
	 * Close button created here and added to the host group by draw, after the banner itself.
	 */
	protected ImageView cross;

	public AMBanner(Context context, AdListener adListener, boolean testMode, Layer layer) {
		super(context, adListener, testMode, layer);
		this.cross = new ImageView(context);
		cross.setVisibility(View.VISIBLE);
		this.cross.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// INVISIBLE hides the whole host group, banner and cross together, but keeps
					// its layout space; before draw runs adViewGroup is null, and the resulting
					// exception is caught and logged.
					adViewGroup.setVisibility(View.INVISIBLE);
				} catch (Exception e) {
					Logging.err(e);
				}
			}
		});
		amWebViewClient = new AMWebViewClient(this);
		setWebViewClient(amWebViewClient);
	}

	@Override
	public void onAdDisplayed() {
		super.onAdDisplayed();
		// setCrossImage only posts its work, so the cross update and the listener call below both
		// run later on the handler's thread, in the order they were posted.
		setCrossImage();
		Logging.trace(getLogPrefix() + "READY TO SHOW");
		handler.post(new Runnable() {
			@Override
			public void run() {
				visibilityChangeListener.onReadyToShow();
			}
		});
	}

	/**
	 * Открыть адрес, ведущий со страницы рекламы. Если clickLoadType равен 1, то
	 * сначала определим окончательный url. Иначе просто открыть этот url.
	 * 
	 * @see AMBaseBanner#openClickUrl(String url)
	 */
	@Override
	public void openClickUrl(final String clickUrl) {
		// clickLoadType 1 works out the final URL with getFinalUrl on a new thread, so openUrl is
		// then called from that thread instead of the caller's; any other value opens the URL as
		// given, on the calling thread.
		if (currentBanner.getClickLoadType() == 1) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String finalUrl = getFinalUrl(clickUrl);
					openUrl(finalUrl);
				}
			}).start();
		} else {
			openUrl(clickUrl);
		}
	}

	/**
	 * Вызов показа слушателя
	 * {@link OnVisibilityChangeListener#onStartShowing()} перед началом
	 * задержки обновления
	 */
	@Override
	protected void startAdRefreshRateDelay(int delay) {
		// Posted to this view's message queue, so onStartShowing runs after the current call
		// returns, while super starts its delay handling right away.
		this.post(new Runnable() {
			@Override
			public void run() {
				visibilityChangeListener.onStartShowing();
			}
		});
		super.startAdRefreshRateDelay(delay);
	}

	/**
	 * Вызов скрытия слушателя
	 * {@link OnVisibilityChangeListener#onStopShowing()} после окончания задержки
	 * обновления
	 */
	@Override
	protected void onRefreshRateDelayFinished() {
		// super runs first; onStopShowing is then posted to run later on the view's thread.
		super.onRefreshRateDelayFinished();
		this.post(new Runnable() {
			@Override
			public void run() {
				visibilityChangeListener.onStopShowing();
			}
		});
	}

	/**
	 * Загружаем свой дефолтный баннер
	 */
	@Override
	public void onNoBanner() {
		super.onNoBanner();
		Logging.trace(getLogPrefix() + " Загружаем дефолтный баннер");
		// Level 1 keeps the default banner at level 1; any other current level N gives it N + 1,
		// so 3 becomes 4 and 0 becomes 1.
		if (currentLevelId == 1) {
			defaultBanner.setLevelId(1);
		} else {
			defaultBanner.setLevelId(currentLevelId + 1);
		}
		DefaultBannerMode mode = DefaultBannerMode.ONE;
		Random random = new Random();
		// nextInt(3) returns 0, 1 or 2, so each of the three images has an equal chance.
		int random_op = random.nextInt(3);
		switch (random_op) {
		case 0:
			mode = DefaultBannerMode.ONE;
			break;
		case 1:
			mode = DefaultBannerMode.TWO;
			break;
		case 2:
			mode = DefaultBannerMode.THREE;
			break;
		default:
			mode = DefaultBannerMode.THREE;
			break;
		}
		// The style removes the tap highlight and stretches the body and image to 100% so the
		// picture fills the banner; the image name is the mode's file name plus .png, for example
		// default_banner_2.png for TWO.
		String text = "<style>body * {outline:none; -webkit-tap-highlight-color: rgba(0, 0, 0, 0);}body {position: absolute; margin:0; padding:0;} img, body {width:100%; height:100%;}</style><a href=\"http://banners.example/\"><img src=\""
				+ mode.getFileName() + ".png\"/></a>";

		defaultBanner.setText(text);

		// currentBanner is replaced before loadCurrentBanner, so the load and anything that later
		// reads the current banner, such as the cross settings, use the default banner.
		currentBanner = defaultBanner;
		loadCurrentBanner();
	}

	public Enums.StandardBannerShowState getShowState() {
		return showState;
	}

	public void setShowState(Enums.StandardBannerShowState showState) {
		this.showState = showState;
	}

	public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
		visibilityChangeListener = listener;
	}

	/**
	 * Must run before onAdDisplayed or any cross click, since both use adViewGroup; when the host
	 * group has no parent, nothing is sized or added.
	 */
	public void draw(ViewGroup adViewGroup) {
		this.adViewGroup = adViewGroup;
		// скрываем, пока не придет реклама
		adViewGroup.setVisibility(View.INVISIBLE);
		// The size comes from the parent container's layout params, but the measured sizes are
		// read from the host group itself.
		ViewGroup parent = (ViewGroup) adViewGroup.getParent();
		if (parent != null) {
			// получаем лейаутпараметры родительского контейнера
			ViewGroup.LayoutParams lp = parent.getLayoutParams();
			// проверяем, что они не null
			if (lp == null) {
				Logging.trace("adViewGroup LayoutParams == null");
				this.width = adViewGroup.getMeasuredWidth();
				this.height = adViewGroup.getMeasuredHeight();
			} else {
				Logging.trace("adViewGroup LayoutParams != null");
				// если не null, берем оттуда лайаутпараметры
				// используются, если контейнер был задан с точными размерами,
				// например 200dp - шириной, 300dp - высотой
				this.width = lp.width;
				this.height = lp.height;
				// MATCH_PARENT is -1 and WRAP_CONTENT is -2, so either value falls through to the
				// measured size.
				if (this.width < 0 || this.height < 0) {
					// если лайаутпараметры отрицательные, то получаем измеренные
					// размеры контейнера. используются, если контейнер был
					// задан
					// FILL_PARENT или WRAP_CONTENT
					this.width = adViewGroup.getMeasuredWidth();
					this.height = adViewGroup.getMeasuredHeight();
				}
			}
			// Negative values, and a 0 from a group that has not been measured yet, get the screen
			// default.
			if (this.width <= 0 || this.height <= 0) {
				Logging.trace(" measured width and height = 0");
				// если ширина или высота отрицательные,
				// то их надо выставить на стандартное значение

				// получаем информацию об устройстве
				DeviceInfo.ScreenInfo screenInfo = new DeviceInfo.ScreenInfo(context);
				// и берем оттуда заданный размер баннера
				this.width = screenInfo.getDefaultAMBannerWidth();
				this.height = screenInfo.getDefaultAMBannerHeight();
			}
			Logging.trace("width: " + width + ", height: " + height);
			// создаем экземпляр лейаутпараметров
			// нужно подставить положительные значения, чтобы появился
			// AMBanner в
			// системе фреймворка android
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
			// добавляем на контейнер баннер
			adViewGroup.addView(this, params);
			// Added after the banner, so it is drawn on top of it.
			adViewGroup.addView(cross);
		}
	}

	/**
	 * Picks which bundled default image onNoBanner shows; each constant holds the asset name
	 * without the .png extension.
	 */
	public enum DefaultBannerMode {
		ONE("default_banner_1"), TWO("default_banner_2"), THREE("default_banner_3");

		DefaultBannerMode(String fileName) {
			this.fileName = fileName;
		}

		public String getFileName() {
			return fileName;
		}

		private String fileName;
	}

	/**
	 * The view changes are posted to the handler's thread. The cross is resized and its image
	 * reloaded only when the view mode, size or position differs from the cached values, and any
	 * failure, such as a missing asset, is only logged.
	 */
	private void setCrossImage() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					Enums.CrossMode mode = currentBanner.getCrossButtonViewMode();
					int size = currentBanner.getCrossButtonSize();
					Enums.CrossPosition position = currentBanner.getCrossButtonPosition();
					if (mode != crossMode || size != crossSize || position != crossPosition) {
						// Both stay 0 when the mode matches no case, which gives a zero-size
						// cross.
						int widthCross = 0, heightCross = 0;

						crossMode = mode;
						crossSize = size;
						crossPosition = position;

						switch (crossMode) {
						case SQUARE:
							// Sizes are percentages of the banner height, and height / 3 is worked
							// out first in integer math. For height 150 and size 100, SQUARE gives
							// 50 x 50, while CLOSE and SKIP give 150 wide by 50 high; a height of
							// 100 would give 33 for the thirds.
							widthCross = crossSize * (height / 3) / 100;
							heightCross = crossSize * (height / 3) / 100;
							break;
						case CLOSE:
						case SKIP:
							widthCross = crossSize * (height) / 100;
							heightCross = crossSize * (height / 3) / 100;
							break;
						}

						RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(widthCross,
								heightCross);

						switch (crossPosition) {
						case LEFT_BOTTOM_CORNER:
							// These rules take effect only when the cross's parent is a
							// RelativeLayout.
							rParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
							rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
							break;
						case LEFT_TOP_CORNER:
							rParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
							rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
							break;
						case RIGHT_BOTTOM_CORNER:
							rParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
							rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
							break;
						case RIGHT_TOP_CORNER:
							rParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
							rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
							break;
						}

						cross.setLayoutParams(rParams);

						// A mode whose file name is null keeps the drawable already set; otherwise
						// the image is decoded from the asset named fileName + .png.
						if (crossMode.getFileName() != null) {
							String fileName = crossMode.getFileName();
							InputStream stream = context.getAssets().open(fileName + ".png");
							Drawable drawable = Drawable.createFromStream(stream, null);
							stream.close();
							cross.setImageDrawable(drawable);
						}
					}
				} catch (Exception e) {
					Logging.err(e);
				}
			}
		});
	}
}
