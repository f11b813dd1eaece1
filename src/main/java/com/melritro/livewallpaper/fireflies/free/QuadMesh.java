package com.melritro.livewallpaper.fireflies.free;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Used for generating and storing the mesh data of a quadrilateral.
 */

//---------------------------------------------------------------------
public final class QuadMesh
{
	public int indexCount;
	public float width, height;
	public float[] shapeCoords;
	public float[] texCoords;
	public FloatBuffer shapeBuffer;
	public FloatBuffer texCoordBuffer;
	public short originX;
	public short originY;

	/**
	 * Creates a new QuadMesh object.
	 * @param texRect The rectangle on the texture that we build the mesh from.
	 */
	public QuadMesh(int[] texRect) {
		// texRect must hold at least four values in texture pixels: x, y, width, height.
		this(texRect[0], texRect[1], texRect[2], texRect[3]);
	} /* end constructor */

	/**
	 * Creates a new QuadMesh object.
	 * @param x X-position of the rectangle on the texture.
	 * @param y Y-position of the rectangle on the texture.
	 * @param w Width of the rectangle texture to map.
	 * @param h Height of the rectangle texture to map.
	 */
	private QuadMesh(int x, int y, float w, float h)
	{
		// Narrowed to short, so origins outside -32768..32767 wrap around.
		this.originX = (short) x;
		this.originY = (short) y;

		// Set index count
		indexCount = 6;

		// Build the correct texture coordinates using the rectangle supplied
		texCoords = new float[] {
			x / TextureLoader.textureWidth,  y / TextureLoader.textureHeight,
			x / TextureLoader.textureWidth,  (y + h) / TextureLoader.textureHeight,
			(x + w) / TextureLoader.textureWidth, (y + h) / TextureLoader.textureHeight,
			(x + w) / TextureLoader.textureWidth, y / TextureLoader.textureHeight
		}; /* end texCoords */

		// Only the on-screen size is density-scaled; texCoords above use the unscaled w and h. For
		// example, w = 32 at scale 1.5 gives width 48 but still samples 32 texels.
		width = w * DensityScale.density;
		height = h * DensityScale.density;
	} /* end constructor */

	/**
	 * Uploads the texture coordinates to the texCoordBuffer FloatBuffer.
	 * @return Modified reference of the object.
	 */
	public final QuadMesh uploadTexCoords()
	{
		// Allocated only once. Later calls overwrite from the start, so after repeat() only the
		// first copy is rewritten.
		if (texCoordBuffer == null)
		{
			// Setup texture coordinate mapping
			ByteBuffer vertBuff = ByteBuffer.allocateDirect(texCoords.length * 4);
			// Direct buffer in native order, so code reading the raw memory sees the floats as
			// written.
			vertBuff.order(ByteOrder.nativeOrder());

			// Set the texture coordinate buffer to this buffer
			texCoordBuffer = vertBuff.asFloatBuffer();
		}
		else
		{
			((Buffer) texCoordBuffer).rewind();
		} /* end if */

		// Add the texture coordinates to texCoordBuffer
		// and set the buffer position to the first vertex
		texCoordBuffer.put(texCoords);
		((Buffer) texCoordBuffer).position(0);

		// Allow method chaining
		return this;
	} /* end uploadTexCoords */

	/**
	 * Builds the vertex defining the shape that we will be using.
	 * @param type The shape type being built.
	 * @param generateBuffer Defines whether we should generate a buffer or not.
	 * @return Modified reference of the object.
	 */
	public final QuadMesh buildShape(byte type, boolean generateBuffer)
	{
		// Create some half size variables
		float w2 = width * 0.5F, h2 = height * 0.5F;
		// Four x,y pairs. The corner order matches texCoords, so corner n samples texture corner
		// n.
		float[] coords = new float[8];

		// A type outside 0x00..0x08 leaves all eight values at zero, giving a quad with no area.
		switch (type)
		{
			// Regular size
			case 0x00:

				coords[0] = 0.0F;
				coords[1] = 0.0F;

				coords[2] = 0.0F;
				coords[3] = height;

				coords[4] = width;
				coords[5] = height;

				coords[6] = width;
				coords[7] = 0.0F;

				break;

			// Regular, directly centered
			case 0x01:

				coords[0] = -w2;
				coords[1] = 0.0F;

				coords[2] = -w2;
				coords[3] = height;

				coords[4] = w2;
				coords[5] = height;

				coords[6] = w2;
				coords[7] = 0.0F;

				break;

			// Regular, left sided
			case 0x02:

				coords[0] = -width;
				coords[1] = 0.0F;

				coords[2] = -width;
				coords[3] = height;

				coords[4] = 0.0F;
				coords[5] = height;

				coords[6] = 0.0F;
				coords[7] = 0.0F;

				break;

			// Half height
			case 0x03:

				coords[0] = 0.0F;
				coords[1] = -h2;

				coords[2] = 0.0F;
				coords[3] = h2;

				coords[4] = width;
				coords[5] = h2;

				coords[6] = width;
				coords[7] = -h2;

				break;

			// Half height, directly centered
			case 0x04:

				coords[0] = -w2;
				coords[1] = -h2;

				coords[2] = -w2;
				coords[3] = h2;

				coords[4] = w2;
				coords[5] = h2;

				coords[6] = w2;
				coords[7] = -h2;

				break;

			// Half height, left sided
			case 0x05:

				coords[0] = -width;
				coords[1] = -h2;

				coords[2] = -width;
				coords[3] = h2;

				coords[4] = 0.0F;
				coords[5] = h2;

				coords[6] = 0.0F;
				coords[7] = -h2;

				break;

			// Lower pivot point
			case 0x06:

				coords[0] = 0.0F;
				coords[1] = -height;

				coords[2] = 0.0F;
				coords[3] = 0.0F;

				coords[4] = width;
				coords[5] = 0.0F;

				coords[6] = width;
				coords[7] = -height;

				break;

			// Lower pivot point, directly centered
			case 0x07:

				coords[0] = -w2;
				coords[1] = -height;

				coords[2] = -w2;
				coords[3] = 0.0F;

				coords[4] = w2;
				coords[5] = 0.0F;

				coords[6] = w2;
				coords[7] = -height;

				break;

			// Lower pivot, left sided
			case 0x08:

				coords[0] = -width;
				coords[1] = -height;

				coords[2] = -width;
				coords[3] = 0.0F;

				coords[4] = 0.0F;
				coords[5] = 0.0F;

				coords[6] = 0.0F;
				coords[7] = -height;

				break;
		} /* end switch */

		// The buffer is filled only on first creation. Later buildShape calls replace shapeCoords
		// but leave shapeBuffer holding the old shape until offset() rewrites it.
		if (generateBuffer && shapeBuffer == null)
		{
			// Setup vertex array buffer; Vertices * (float) size
			ByteBuffer vbb = ByteBuffer.allocateDirect(coords.length * 4);
			vbb.order(ByteOrder.nativeOrder());

			// Setup coordinate buffer
			shapeBuffer = vbb.asFloatBuffer();
			((Buffer) shapeBuffer).rewind();
			shapeBuffer.put(coords);
			((Buffer) shapeBuffer).position(0);
		} /* end if */

		// Store the shape coordinates
		shapeCoords = coords;

		// Allow method chaining
		return this;
	} /* end buildShape */

	/**
	 * Offsets the shape by the specified amount.
	 * @param dX X-value we offset the shape by.
	 * @param dY Y-value we offset the shape by.
	 * @return Modified reference of the object.
	 */
	public final QuadMesh offset(float dX, float dY)
	{
		// Even indices are x and odd indices are y. Offsets add up across calls: two calls with dX
		// = 5 shift x by 10.
		for (int i = 0; i < shapeCoords.length; i++)
		{
			if (i % 2 == 0)
			{
				shapeCoords[i] += dX;
			}
			else
			{
				shapeCoords[i] += dY;
			} /* end if */
		} /* end for */

		// If a buffer exists update it
		if (shapeBuffer != null) {
			((Buffer) shapeBuffer).rewind();
			// Writes from position 0 so the buffer matches shapeCoords exactly.
			shapeBuffer.put(shapeCoords);
			((Buffer) shapeBuffer).position(0);
		} /* end if */

		// Allow method chaining
		return this;
	} /* end offset */


	/**
	 * Repeats the texture coordinates the given number of times.
	 * Generates a new buffer to contain all repeated items.
	 * @param times The amount of times to repeat the coordinates.
	 */
	public final void repeat(int times)
	{
		// Ensures there is a source to copy from.
		if (texCoordBuffer == null) {
			uploadTexCoords();
		} /* end if */

		// Setup texture coordinate mapping
		ByteBuffer vertBuff = ByteBuffer.allocateDirect(texCoordBuffer.capacity() * 4 * times);
		// The new size is capacity (in floats) × 4 bytes × times. For example, 8 floats × 3 gives
		// 96 bytes, or 24 floats. times = 0 gives an empty buffer.
		vertBuff.order(ByteOrder.nativeOrder());

		// Setup new texture coordinate buffer
		FloatBuffer repeatBuffer = vertBuff.asFloatBuffer();

		// Add the texture coordinates to the new buffer x times
		for (int i = 0; i < times; i++) {
			// put(FloatBuffer) moves the source to its limit, so the source must be rewound before
			// the next copy. A second repeat() copies the already repeated buffer.
			repeatBuffer.put(texCoordBuffer);

			((Buffer) texCoordBuffer).position(0);
		} /* end for */

		// Reference the new buffer
		((Buffer) repeatBuffer).position(0);
		texCoordBuffer = repeatBuffer;
	} /* end repeat */
} /* end QuadMesh */
