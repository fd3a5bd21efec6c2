/*
 * Sorts image sizes into megapixel classes. Each constant has a nominal width and height in
 * sizesByClass. It also has an inclusive pixel-count range in areasByClass, stored as a Size whose
 * width is the lower bound and whose height is the upper bound. forPixelCount and forSize scan
 * those ranges to classify a size. compareArea, isSmallerThan and isLargerThan order classes by
 * nominal area instead. toString turns the constant name into a display label, and fromString
 * reverses it.
 */
package org.dorlavo.seedcounter.mobile;

import java.util.HashMap;
import java.util.Map;

import org.opencv.core.Size;

public enum ResolutionClass{
	Mpx_0_3,
	Mpx_1_3,
	Mpx_3,
	Mpx_5,
	Mpx_8,
	Mpx_12,
	Mpx_14,
	Mpx_HDPI;
	
	private static final Map<ResolutionClass, Size> sizesByClass;
	private static final Map<ResolutionClass, Size> areasByClass;
	
	static{
		sizesByClass = new HashMap<ResolutionClass, Size>();
		areasByClass = new HashMap<ResolutionClass, Size>();
		
		sizesByClass.put(ResolutionClass.Mpx_0_3, new Size(640  ,480	));
		sizesByClass.put(ResolutionClass.Mpx_1_3, new Size(1280 ,960 	));
		sizesByClass.put(ResolutionClass.Mpx_3  , new Size(2000 ,1500 	));
		sizesByClass.put(ResolutionClass.Mpx_5  , new Size(2584 ,1938 	));
		sizesByClass.put(ResolutionClass.Mpx_8  , new Size(3264 ,2448 	));
		sizesByClass.put(ResolutionClass.Mpx_12 , new Size(4000 ,3000 	));
		sizesByClass.put(ResolutionClass.Mpx_14 , new Size(4320 ,3240 	));
		sizesByClass.put(ResolutionClass.Mpx_HDPI    , new Size(12960,9720 	));		
		
		// Each lower bound is one more than the previous upper bound, so the ranges run without
		// gaps or overlap from 1 to Double.MAX_VALUE.
		areasByClass.put(ResolutionClass.Mpx_0_3, new Size(1.0,691200.0));
		areasByClass.put(ResolutionClass.Mpx_1_3, new Size(691201.0,2017200.0));
		areasByClass.put(ResolutionClass.Mpx_3  , new Size(2017201.0,3939948.0));
		areasByClass.put(ResolutionClass.Mpx_5  , new Size(3939949.0,6412332.0));
		areasByClass.put(ResolutionClass.Mpx_8  , new Size(6412333.0,9893568.0));
		areasByClass.put(ResolutionClass.Mpx_12 , new Size(9893569.0,12979200.0));
		areasByClass.put(ResolutionClass.Mpx_14 , new Size(12979201.0,16323768.0));
		areasByClass.put(ResolutionClass.Mpx_HDPI    , new Size(16323769.0,Double.MAX_VALUE));
		
	}
	
	public static int compareArea(ResolutionClass first, ResolutionClass second){
		// Compares nominal sizes, not ranges: Mpx_3 is 2000*1500 = 3,000,000 and Mpx_5 is
		// 2584*1938 = 5,007,792, so compareArea(Mpx_3, Mpx_5) returns -1.
		double firstArea  = sizesByClass.get(first).width*sizesByClass.get(first).height;
		double secondArea = sizesByClass.get(second).width*sizesByClass.get(second).height;
		if (firstArea>secondArea)
			return 1;
		else
			if (firstArea<secondArea)
				return -1;
			else
				return 0;
	}
	
	public static ResolutionClass forPixelCount(int width, int height) {
		double size = width*height;
		// HashMap order is unspecified, but because the ranges are disjoint the first match is the
		// only one; 1920x1080 = 2,073,600 lies in 2,017,201..3,939,948 and gives Mpx_3, while a
		// count of zero or less matches nothing and reaches the exception.
		for (Map.Entry<ResolutionClass, Size> res : getAreaMap().entrySet()){
			Size range = res.getValue();			
			if ((range.width <= size) && (size <= range.height)){
				return res.getKey();
			}			
		}
		
		throw new RuntimeException("Logic error: can't determinate resolution class.");
	}
	
	public static ResolutionClass fromString(String name) throws ResolutionException{
		// Matches the toString label, not the constant name, so "3 Mpx" is accepted and "Mpx_3" is
		// not.
		for(ResolutionClass res : ResolutionClass.values()){
			if (res.toString().equals(name))
				return res;
		}
		
		throw new ResolutionException("Can't recovery ResolutionClass from string.");
	}
	
	public static ResolutionClass forSize(Size size){
		// Fractional width and height are truncated to int before the pixel count is taken.
		return forPixelCount((int)size.width, (int)size.height);
	}
	
	public static boolean sizeFitsRange(Size range, Size size){
		// Same inclusive test as forPixelCount, reading range.width as minimum and range.height as
		// maximum.
		double s = size.width*size.height;
		if (range.width <= s && s <= range.height)
			return true;
		else
			return false;
	}
		
	static Map<ResolutionClass, Size> getAreaMap(){
		return ResolutionClass.areasByClass;
	}
	
	public Size getArea(){
		// Returns a clone so callers cannot change the shared static table.
		return ResolutionClass.areasByClass.get(this).clone();
	}
	
	public boolean isSmallerThan(ResolutionClass res){
		return (-1 == compareArea(this, res));
	}
	
	public boolean isLargerThan(ResolutionClass res){
		return (1 == compareArea(this, res));
	}
	
	public boolean sizeFits(Size size){
		/**
		 * Returns true if size fits supported area.
		 */
		return sizeFitsRange(getArea(), size);
	}
	
	public Size getSize(){
		return ResolutionClass.sizesByClass.get(this).clone();
	}

	@Override
	public String toString(){
		String name = super.toString();
		// The first four characters are "Mpx_" in every constant, so Mpx_1_3 gives base "Mpx" and
		// unit "1.3", producing "1.3 Mpx", and Mpx_HDPI gives "HDPI Mpx".
		String base = name.substring(0, 4).replace("_","");
		String unit = name.substring(4, name.length()).replace("_", ".");
		return unit+" "+base;
	}
	
}
