/*
 * Maps each fixed sheet format to its portrait size, while USER carries a size parsed from text
 * such as "USER 297 210". fromString and toString both write USER's height before its width, so
 * the text form reads back to the same size.
 */
package app.measure;

import java.util.StringTokenizer;

import org.opencv.core.Size;

public enum SheetFormat {
	
	A3, A4, A5, Letter, Legal, B4, B5, B6, USER;
	
	/**
	 * Only USER reads this field, and it is one instance shared by every holder, so a set size is
	 * seen everywhere; before any set it is 0 by 0.
	 */
	Size size = new Size(0., 0.);
	
	public static SheetFormat fromString ( final String v ) {
		
		if ( v == null ) return null;
		
		if ( "" == v ) return null;
		
		if ( SheetFormat.A3.toString().equals(v) ) return SheetFormat.A3;
		if ( SheetFormat.A4.toString().equals(v) ) return SheetFormat.A4;
		if ( SheetFormat.A5.toString().equals(v) ) return SheetFormat.A5;
		if ( SheetFormat.Letter.toString().equals(v) ) return SheetFormat.Letter;
		if ( SheetFormat.Legal.toString().equals(v) ) return SheetFormat.Legal;
		if ( SheetFormat.B4.toString().equals(v) ) return SheetFormat.B4;
		if ( SheetFormat.B5.toString().equals(v) ) return SheetFormat.B5;
		if ( SheetFormat.B6.toString().equals(v) ) return SheetFormat.B6;
		
		{
			// Expects "USER" followed by height and then width; a missing token throws
			// NoSuchElementException and a non-number throws NumberFormatException.
			final StringTokenizer tokenizer = new StringTokenizer(v);
			if ( tokenizer.hasMoreTokens() && tokenizer.nextToken().equals( "USER" ) ) {
				double h = Double.parseDouble( tokenizer.nextToken() );
				double w = Double.parseDouble( tokenizer.nextToken() );
				SheetFormat.USER.setSize( new Size( w, h ) );
				return SheetFormat.USER; 
			}
		}
		
		return null;
		
	}
	
	/**
	 * For A4 (210 by 297) this gives 297; equal sides give the width.
	 */
	public double getLongSide () {
		
		final Size s = getSize();
		
		return s.height > s.width ? s.height : s.width;
		
	}
	
	public void setSize( Size s ) {
		
		if ( ! equals( USER ) ) {
			
			throw new IllegalArgumentException( "Only user sheet may be setted with width and height." );
			
		}
		
		this.size = s;
		
	}
	
	public Size getSize () {
		
		switch ( this ) {
		
			case A3: return new Size( 297., 420. );
			case A4: return new Size( 210., 297. );
			case A5: return new Size( 148., 210. );
			case Letter: return new Size( 216., 279. );
			case Legal: return new Size( 216., 356. );
			case B4: return new Size( 257., 364. );
			case B5: return new Size( 182., 257. );
			case B6: return new Size( 128., 182. );
			
			case USER:
				
				if ( size == null ) throw new IllegalArgumentException( "User sheet format must be with width and height arguments." );
				
				return size;
			
		}
		
		// No constant reaches this line, since each one has a case above, but the compiler still
		// needs a return.
		return null;
		
	}
	
	public double getShortSide () {
		
		final Size s = getSize();
		
		return s.height > s.width ? s.width : s.height;
		
	}
	
	@Override
	public String toString () {
		
		if ( this == USER ) {
			
			return "USER " + ( size != null ? size.height + " " + size.width : "" );
			
		}
		
		return super.toString();
		
	}

}
