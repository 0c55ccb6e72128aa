/*
 * One carousel card holding an image key, a label and a menu item. On its first draw call it
 * builds its vertex buffers and its image and label textures. From then on each call draws the
 * card, a dimmed mirrored reflection under it and a label quad. draw is called from the renderer's
 * onDrawFrame, so all its GL work runs on the GL thread. Click and centring events go to an
 * optional ItemListener.
 */
package com.welrelia.android.template.carousel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLUtils;
import android.util.Log;

import com.welrelia.android.antistresslite.R;
import com.welrelia.android.template.LicenseManager;
import com.welrelia.android.template.menu.xml.model.Item;
import com.welrelia.android.template.menu.xml.model.PurchaseState;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public final class CarouselItem {
	private ItemListener listener;
	private String label = "";
	private GL10 gl;
	private Item item;
	private Context context;
	private String imageKey;
	/**
	 * Square corners from -1 to 1 in the order bottom-left, top-left, bottom-right, top-right,
	 * which a triangle strip turns into two triangles covering the square.
	 */
	private float vertices[] = {
			-1.0f, -1.0f,  0.0f,    //V3
			-1.0f,  1.0f,  0.0f,    //V1
			 1.0f, -1.0f,  0.0f,    //V4
			 1.0f,  1.0f,  0.0f     //V2
	};
	private float reflectionVertices[] = {
			-1.0f, -1.0f,  0.0f,    //V3
			-1.0f,  1.0f,  0.0f,    //V1
			 1.0f, -1.0f,  0.0f,    //V4
			 1.0f,  1.0f,  0.0f     //V2
	};
	/**
	 * Paired with the vertices above: t is 1 at y −1 and 0 at y +1, so the bitmap's top row
	 * appears at the card's top.
	 */
	private float texCoords[] = {
		0.0f,1.0f, 0.0f,0.0f, 1.0f,1.0f, 1.0f,0.0f
	};
	private FloatBuffer vertexBuffer, texCoordBuffer;
	private FloatBuffer reflectionVertexBuffer;
	/**
	 * GL texture names for the card image and the label; they keep their default 0 if setup throws
	 * before they are assigned.
	 */
	private int imageTexture;
	private int labelTexture;
	/**
	 * Set after the first call's setup whether or not it succeeded, so a failed load is not
	 * retried.
	 */
	private boolean initialized = false;

	public CarouselItem(
		String name,
		GL10 gl,
		Context context,
		String label,
		Item item
	) {
		this.label = label;
		this.gl = gl;
		this.context = context;
		this.item = item;
		this.imageKey = name;
	}

	/**
	 * Smallest power of two not below n: 300 gives 512, 256 stays 256, and n of 1 or less gives 1.
	 */
	private static int nextPowerOfTwo (int n) {
		int mask = 1;
		while (mask < n) {
			mask <<= 1;
		}
		return mask;
	}

	public final void notifyClick() {
		if (this.listener != null) {
			this.listener.onClick();
		}
	}

	/**
	 * xPosition is the card's offset from the centre in items, negative to the left; selected with
	 * scalar tints the card by scalar.
	 */
	public final void draw(double xPosition, float yOffset, float scale, boolean selected, float scalar) {
		if (!this.initialized) {
			// GL client arrays are read from direct buffers in native byte order, 4 bytes per
			// float.
			ByteBuffer byteBuffer = ByteBuffer.allocateDirect(this.vertices.length * 4);
			byteBuffer.order(ByteOrder.nativeOrder());
			this.vertexBuffer = byteBuffer.asFloatBuffer();
			this.vertexBuffer.put(this.vertices);
			this.vertexBuffer.position(0);
			this.gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.vertexBuffer);
			this.gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);


			byteBuffer = ByteBuffer.allocateDirect(this.texCoords.length * 4);
			byteBuffer.order(ByteOrder.nativeOrder());
			this.texCoordBuffer = byteBuffer.asFloatBuffer();
			this.texCoordBuffer.put(this.texCoords);
			this.texCoordBuffer.position(0);
			this.gl.glTexCoordPointer(2, GL10.GL_SHORT, 0, this.texCoordBuffer);

			byteBuffer = ByteBuffer.allocateDirect(this.reflectionVertices.length * 4);
			byteBuffer.order(ByteOrder.nativeOrder());
			this.reflectionVertexBuffer = byteBuffer.asFloatBuffer();
			this.reflectionVertexBuffer.put(this.reflectionVertices);
			this.reflectionVertexBuffer.position(0);
			this.gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.reflectionVertexBuffer);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;

			try {
				// The image is looked up by imageKey; a null result falls back to a bundled
				// placeholder drawable.
				Bitmap bitmap = LicenseManager.getExpansions().loadBitmap(this.imageKey);
				if (bitmap == null) {
					Resources resources = this.context.getResources();
					bitmap = BitmapFactory.decodeResource(
						resources,
						R.drawable.no_image
					);
				}
				Bitmap textureBitmap = bitmap;
				int width = textureBitmap.getWidth();
				int height = textureBitmap.getHeight();

				//Bitmaps need to be in powers of two to look right
				if (Integer.bitCount(width) != 1 ||
				Integer.bitCount(height) != 1) {
					// Each side is rounded up on its own, e.g. 300×200 becomes 512×256.
					width = nextPowerOfTwo(
						width
					);
					height = nextPowerOfTwo(
						height
					);

					// The texture is square, its side the larger rounded side capped at 512;
					// 1000×800 rounds to 1024×1024 and is capped to 512.
					int imgBounds = Math.min(Math.max(width, height), 512);
					width = imgBounds;
					height = imgBounds;
					float imgAspectRatio = (float) textureBitmap.getWidth() /
					(float) textureBitmap.getHeight();
					Bitmap scaledBitmap;
					// The image is fitted into the square keeping its aspect: 300×200 has aspect
					// 1.5 and becomes 512×341.
					if (imgAspectRatio > 1) {
						scaledBitmap = Bitmap.createScaledBitmap(
							textureBitmap, width, (int) (width / imgAspectRatio), true
						);
					} else {
						scaledBitmap = Bitmap.createScaledBitmap(
							textureBitmap, (int) (height * imgAspectRatio), height, false
						);
					}
					// The scaled image is drawn centred on a new ARGB square; 512×341 lands at y
					// (512−341)/2 = 85.
					textureBitmap = Bitmap.createBitmap(
							width, height,
							Bitmap.Config.ARGB_8888
					);
					Canvas imgCanvas = new Canvas(textureBitmap);
					imgCanvas.drawBitmap(scaledBitmap,
							(textureBitmap.getWidth() - scaledBitmap.getWidth()) / 2,
							(textureBitmap.getHeight() - scaledBitmap.getHeight()) / 2,
							new Paint()
					);
					// Both source bitmaps are recycled once copied; the squared bitmap is the one
					// uploaded. Power-of-two images skip all this and are uploaded at their own
					// size.
					scaledBitmap.recycle();
					bitmap.recycle();
					bitmap = textureBitmap;
				}

				// The label has its own 256×256 bitmap: white text centred at x 128 with its
				// baseline at 246, near the bottom edge.
				Bitmap labelBitmap = Bitmap.createBitmap(
					256, 256,
					Bitmap.Config.ARGB_8888
				);

				Canvas canvas = new Canvas(labelBitmap);
				Paint paint = new Paint();
				paint.setColor(Color.WHITE);
				paint.setAntiAlias(true);
				paint.setTextAlign(Paint.Align.CENTER);
				int textsize = 30;
				Rect size = new Rect();
				int labelLen = this.label.length();
				// Shrinks the text size from 30, one step per pass, until the label measures under
				// 256 px wide. textsize drops after the measurement, so the paint keeps the last
				// size that fit. An empty label measures 0 and stops after one pass.
				do {
					paint.setTextSize(textsize);
					paint.getTextBounds(
						this.label,
						0,
						labelLen,
						size
					);
					--textsize;
				} while (size.width() >= 256);
				canvas.drawText(
					this.label, 128, 246, paint
				);

				//Generate textures out of the image and label bitmaps
				int[] imageTextureIds = new int[1];
				int[] labelTextureIds = new int[1];
				// Both textures use nearest filtering and edge clamping and are uploaded from
				// their bitmaps at mip level 0.
				this.gl.glGenTextures(1, imageTextureIds, 0);
				this.gl.glBindTexture(GL10.GL_TEXTURE_2D, imageTextureIds[0]);
				this.gl.glTexParameterf(
					GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_MIN_FILTER,
					GL10.GL_NEAREST
				);
				this.gl.glTexParameterf(
					GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_WRAP_S,
					GL10.GL_CLAMP_TO_EDGE
				);
				this.gl.glTexParameterf(
					GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_WRAP_T,
					GL10.GL_CLAMP_TO_EDGE
				);
				GLUtils.texImage2D(
					GL10.GL_TEXTURE_2D,
					0,
					textureBitmap,
					0
				);
				this.imageTexture = imageTextureIds[0];

				this.gl.glGenTextures(1, labelTextureIds, 0);
				this.gl.glBindTexture(GL10.GL_TEXTURE_2D, labelTextureIds[0]);
				this.gl.glTexParameterf(
					GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_MIN_FILTER,
					GL10.GL_NEAREST
				);
				this.gl.glTexParameterf(
					GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_WRAP_S,
					GL10.GL_CLAMP_TO_EDGE
				);
				this.gl.glTexParameterf(
					GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_WRAP_T,
					GL10.GL_CLAMP_TO_EDGE
				);
				GLUtils.texImage2D(
					GL10.GL_TEXTURE_2D, 0,
					labelBitmap,
					0
				);
				this.labelTexture = labelTextureIds[0];
			} catch (Exception e) {
				// Any failure in loading or upload is only logged, and the card still counts as
				// initialised.
				Log.e("erroer", e.getMessage());
			}
			this.initialized = true;
		}

		// Built fresh each frame in the column-major layout glMultMatrixf takes. It is the
		// identity except that x is narrowed by 1−|d| and element 3 gives w a −d·x term. After the
		// perspective divide, one vertical edge is therefore drawn larger: for d 0.35 the edge at
		// x +1 gets w 0.65 and the edge at x −1 gets 1.35.
		float zoomMatrix[] = new float[16];
		zoomMatrix[10] = 1.0f;
		zoomMatrix[15] = 1.0f;
		zoomMatrix[0] = 1.0f;
		zoomMatrix[5] = 1.0f;

		double modX = scale * (0.3 * xPosition);
		// d grows with distance from the centre and saturates at ±0.35 once the card is one item
		// or more away.
		double deltaPerspective = 0.35 * xPosition;

		if (deltaPerspective < -0.35) {
			deltaPerspective = -0.35;
		} else if (deltaPerspective > 0.35) {
			deltaPerspective = 0.35;
		}

		zoomMatrix[3] = (float) -deltaPerspective;

		zoomMatrix[0] = (float) (1.0 - Math.abs(deltaPerspective));
		// Card size is 0.45 at the centre and 0.45×0.65 = 0.2925 for cards one item or more away.
		float tScale = (float)(0.45 * (1.0 - Math.abs(deltaPerspective)));

		// With scale 1 the centre card sits at 0, its neighbours at ±0.65 and cards two away at
		// ±0.95.
		modX = modX + (deltaPerspective * scale);

		// Each pass pushes and pops the model-view matrix so one card's transforms never reach the
		// next card.
		this.gl.glPushMatrix();

		this.gl.glBindTexture(GL10.GL_TEXTURE_2D, this.imageTexture);
		this.gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		this.gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		this.gl.glFrontFace(GL10.GL_CW);
		// Pointers and client states are set again on every call, because every card and the label
		// pass share the same GL state.
		this.gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.vertexBuffer);
		this.gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.texCoordBuffer);

		this.gl.glTranslatef((float) modX, yOffset, 0);
		this.gl.glScalef(tScale, tScale, 1);
		this.gl.glScalef(scale, scale, scale);

		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(zoomMatrix.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		FloatBuffer bMatrix = byteBuffer.asFloatBuffer();
		bMatrix.put(zoomMatrix);
		bMatrix.position(0);
		this.gl.glMultMatrixf(bMatrix);

		// scalar is the renderer's animProgress, so a selected card brightens from 0.4 towards 1
		// while the animation steps.
		if (selected) {
			this.gl.glColor4f(scalar, scalar, scalar, 1);
		}

		Object item = this.item;
		// Cards still to purchase are drawn at 0.6 grey, replacing any selection tint set just
		// above.
		if (
		(item instanceof Item)
		&& ((Item)item).getPurchaseState() == PurchaseState.TO_PURCHASE
		) {
			this.gl.glColor4f(0.6f, 0.6f, 0.6f, 1);
		}

		this.gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, this.vertices.length / 3);
		// Resetting to white keeps the tint from spilling into the reflection and later draws.
		this.gl.glColor4f(1, 1, 1, 1);

		// The reflection builds on the card's transform: a further shift of yOffset−2 card units
		// and a flip in y. With yOffset 0 this puts the mirrored copy directly under the
		// 2-unit-tall card, drawn at half grey and half alpha.
		this.gl.glTranslatef(0, yOffset - 2, 0);
		this.gl.glScalef(1, -1, 1);
		this.gl.glColor4f(0.5f, 0.5f, 0.5f, 0.5f);

		this.gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, this.vertices.length / 3);
		this.gl.glColor4f(1, 1, 1, 1);

		this.gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		this.gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		this.gl.glPopMatrix();
		// The label pass repeats the card's placement and zoom, but drawn 0.4 card units lower.
		// The text near the bitmap's bottom row then falls below the card's lower edge. It gets no
		// tint and no reflection.
		this.gl.glPushMatrix();

		this.gl.glBindTexture(GL10.GL_TEXTURE_2D, this.labelTexture);
		this.gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		this.gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		this.gl.glFrontFace(GL10.GL_CW);
		this.gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.vertexBuffer);
		this.gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.texCoordBuffer);

		this.gl.glTranslatef((float) modX, yOffset, 0);
		this.gl.glScalef(tScale, tScale, 1);
		this.gl.glScalef(scale, scale, scale);
		this.gl.glTranslatef(0, -0.4f, 0);

		this.gl.glMultMatrixf(bMatrix);

		this.gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, this.vertices.length / 3);
		this.gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		this.gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		this.gl.glPopMatrix();
	}

	public final void setListener(ItemListener listener) {
		this.listener = listener;
	}

	public final void notifyCentered() {
		if (this.listener != null) {
			this.listener.onCentered();
		}
	}

	public final Item getItem() {
		return this.item;
	}
}
