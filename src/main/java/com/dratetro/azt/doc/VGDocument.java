/*
 * Holds a list of vector graphics behind a setter and getter; the setter keeps the caller's list
 * itself rather than a copy.
 */
package com.dratetro.azt.doc;

import com.dratetro.azt.graphics.VectorGraphic;

import java.io.File;
import java.util.ArrayList;

public final class VGDocument{
	private ArrayList<VectorGraphic> vgs;
	
	public boolean encoder(File out){
		return false;
	}
	
	public void decoder(File in){
		
	}
	
	public void setVectorGraphics(ArrayList<VectorGraphic> vgs){
		this.vgs = vgs;
	}
	
	public ArrayList<VectorGraphic> getVectorGraphics(){
		return vgs;
	}
}
