/*
 * Stores strokes as flat x,y float lists and renders them as one smoothed Path; addPath keeps a
 * copy of each list.
 */
package com.dratetro.azt.graphics;

import android.graphics.Path;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class VectorGraphic implements Parcelable {
	public static VectorGraphic sington = new VectorGraphic();
			
	private ArrayList<ArrayList<Float>> paths = new ArrayList<>();
	
	public Path getPath(){
		Path path = new Path();
		for (ArrayList<Float> p : paths) {
			// A stroke needs two points, four entries, and an odd last entry is dropped. Points
			// (0,0),(10,0),(10,10) give quads ending at (5,0) and (10,5), then a line to (10,10).
			if(p.size()/2>1){
				Float mX = p.get(0), mY = p.get(1);
				path.moveTo(mX, mY);
				// each point takes two entries (x, y)
				for (int i=1; i<p.size()/2; i++) {
					path.quadTo(mX, mY, (mX+p.get(i*2))/2, (mY+p.get(i*2+1))/2);
					mX = p.get(i*2); mY = p.get(i*2+1);
				}
				path.lineTo(mX, mY);
			}
		}
		return path;
	}
	
	public ArrayList<ArrayList<Float>> getPaths(){
		return paths;
	}
	
	public void addPath(ArrayList<Float> path){
		paths.add(new ArrayList<Float>(path));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}

}
