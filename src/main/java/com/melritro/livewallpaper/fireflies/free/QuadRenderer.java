/*
 * Batches many textured quads into one glDrawElements call. The constructor fills a shared index
 * buffer once. Each draw method maps the four corner points of a quad through an android Matrix
 * for every item into the vertices array, copies them into the direct vertexBuffer, points GL at
 * that buffer and at the mesh's texture coordinates, then draws six indices per quad. The draw
 * methods share vertices, corners and matrix, so their calls must not overlap.
 */
package com.melritro.livewallpaper.fireflies.free;

import android.graphics.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public final class QuadRenderer {


	public final ShortBuffer indexBuffer;

	public final FloatBuffer vertexBuffer;
	public final FloatBuffer colorBuffer;
	public final float vertices[] = new float[960];
	public final float corners[] = new float[8];
	public final Matrix matrix = new Matrix();

	public QuadRenderer(){

		// 180 indices cover 30 quads; with the 240-float vertex buffer and the 480-float colour
		// buffer, 30 is the most quads one call can draw.
		short indices[] = new short[180];
		short j=0;
		//fill indices with values: two triangles per quad of four vertices
		for(int i=0;i<180;i+=6,j+=4){
			indices[i] =		j;
			indices[i + 1] =	(short)(j + 1);
			indices[i + 2] =	(short)(j + 2);
			indices[i + 3] =	j;
			indices[i + 4] =	(short)(j + 2);
			indices[i + 5] =	(short)(j + 3);
		}

		// short is 2 bytes, therefore we multiply the number of
		// indices with 2.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(indices.length * 2);
		byteBuffer.order(ByteOrder.nativeOrder());
		indexBuffer = byteBuffer.asShortBuffer();
		indexBuffer.put(indices);
		indexBuffer.position(0);

		// 960 bytes gives 240 floats, which is 30 quads of 8 floats.
		byteBuffer = ByteBuffer.allocateDirect(vertices.length);
		byteBuffer.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuffer.asFloatBuffer();

		byteBuffer = ByteBuffer.allocateDirect(1920);
		byteBuffer.order(ByteOrder.nativeOrder());
		colorBuffer = byteBuffer.asFloatBuffer();
	}

	/**
	 * Draw one quad per lamp, rotated by the first lamp's rotation
	 */
	public final void drawTransformed(GL10 gl, QuadMesh quad, Lamp[] lamps) {

		// lamps needs at least one element, since lamps[0] is read. Rotating about (0,0) before
		// any translation turns the shape around its own origin.
		matrix.reset();
		matrix.postRotate((float) Math.toDegrees(lamps[0].angle), 0, 0);
		matrix.mapPoints(corners, 0, quad.shapeCoords, 0, 4);

		//set a new vertex array pointer
		int index=0;

		for(Lamp lamp : lamps){
			matrix.reset();
			matrix.postTranslate(lamp.posX, lamp.posY);
			// Lamp n writes its 4 translated points, 8 floats, starting at vertices[8n].
			matrix.mapPoints(vertices, 8*index , corners, 0, 4);
			++index;
		}
		vertexBuffer.rewind();
		vertexBuffer.put(vertices,0, 8*lamps.length);
		vertexBuffer.position(0);
		
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, quad.texCoordBuffer);

		gl.glDrawElements(
				GL10.GL_TRIANGLES, 
				6*lamps.length,
				GL10.GL_UNSIGNED_SHORT,
				indexBuffer);
	
	}

	public final void drawFiltered(GL10 gl, QuadMesh quad, Lamp[] lamps) {

		int i=0;
		// first makes the rotation happen only at the first visible lamp, yet it still uses
		// lamps[0].angle whether or not that lamp is visible. With no visible lamp, i stays 0 and
		// the draw count is zero.
		boolean first = true;
		for(Lamp lamp : lamps){
			if(lamp.visible){
				if(first){//only concatenate matrix once per series of quads
					//set matrix transformation
					matrix.reset();
					matrix.postRotate((float) Math.toDegrees(lamps[0].angle), 0, 0);
					matrix.mapPoints(corners, 0, quad.shapeCoords, 0, 4);
					first=false;
				}

				matrix.reset();
				matrix.postTranslate(lamp.posX, lamp.posY);
				// i counts only visible lamps, so visible quads are packed densely.
				matrix.mapPoints(vertices, 8*i , corners, 0, 4);
				++i;
			}
		}
		vertexBuffer.rewind();
		vertexBuffer.put(vertices,0, 8*i);
		vertexBuffer.position(0);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, quad.texCoordBuffer);

		gl.glDrawElements(
				GL10.GL_TRIANGLES, 
				6*i,
				GL10.GL_UNSIGNED_SHORT,
				indexBuffer);
	}

	public final void drawWithColors(GL10 gl, QuadMesh quad, FireflyParticle[] flies, short numFlies, boolean fadeAlpha, boolean perFlyColor) {
		if(numFlies==0) return;

		float mvp[] = this.vertices;
		
		for(int i=0;i < numFlies; i++){
			FireflyParticle fly = flies[i];
			matrix.reset();
	        matrix.postTranslate(fly.posX,fly.posY);
	        // preScale applies the scale before the translate: corner (1,1) of a fly at (10,20)
	        // with brightness 0.5 becomes (10.5,20.5), so brightness sets the quad size.
	        matrix.preScale(fly.brightness, fly.brightness);
	        matrix.mapPoints(mvp, i*8 , quad.shapeCoords, 0, 4);
		}
		// Positions must be copied into vertexBuffer here, because the colour branches below reuse
		// the same vertices array as scratch and overwrite it.
		vertexBuffer.rewind();
		vertexBuffer.put(mvp,0, numFlies*8);
		vertexBuffer.position(0);

		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, quad.texCoordBuffer);

		// Per-vertex color path: all four vertices of a fly get the same RGBA, 16 floats per fly.
		// red, green and blue fill RGB.
		if(fadeAlpha || perFlyColor){
			int color=0;

			if(fadeAlpha && perFlyColor){
				float[] cols = mvp;
				for(int i=0;i<numFlies;i++){
					for(int j=0;j<4;j++){
						cols[color++]=flies[i].red;
						cols[color++]=flies[i].green;
						cols[color++]=flies[i].blue;
						cols[color++]=flies[i].alpha;
					}
				}
			}
			else if(fadeAlpha && !perFlyColor){
				// Every quad takes its RGB from flies[0]; only alpha varies per fly.
				float[] cols = mvp;
				for(int i=0;i<numFlies;i++){
					for(int j=0;j<4;j++){
						cols[color++]=flies[0].red;
						cols[color++]=flies[0].green;
						cols[color++]=flies[0].blue;
						cols[color++]=flies[i].alpha;
					}
				}
			}else{//! fadeAlpha && perFlyColor
				float[] cols = mvp;
				for(int i=0;i<numFlies;i++){
					for(int j=0;j<4;j++){
						cols[color++]=flies[i].red;
						cols[color++]=flies[i].green;
						cols[color++]=flies[i].blue;
						cols[color++]=1;
					}
				}
			}
			colorBuffer.rewind();
			colorBuffer.put(mvp,0, color);
			colorBuffer.position(0);
			
			// The colour array is enabled only for this draw and disabled right after it, so later
			// draws do not read this buffer.
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
			gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
			gl.glDrawElements(
					GL10.GL_TRIANGLES, 
					6*numFlies,
					GL10.GL_UNSIGNED_SHORT,
					indexBuffer);	
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		}else{
			//same opaque color for every quad
			gl.glColor4f(flies[0].red, flies[0].green, flies[0].blue, 1.0f);
			gl.glDrawElements(
					GL10.GL_TRIANGLES, 
					6*numFlies,
					GL10.GL_UNSIGNED_SHORT,
					indexBuffer);
		}

	}
}
