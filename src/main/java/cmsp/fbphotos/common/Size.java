/*
 * Integer width and height, with an area and two scale factors relative to a bound. Inside-fit
 * makes the size fit within the bound; outside-fit makes it cover the bound.
 */
package cmsp.fbphotos.common;

public class Size {
	public Size(int w , int h){
		Width = w;
		Height = h;
	}
	public int Width;
	public int Height;
	/**
	 * Example: 200×100 in a 100×100 bound; 2 > 1, so the result is 100/200 = 0.5.
	 */
	public float getInsideFitSize(Size bound){
		return (float)Width / bound.Width > (float)Height / bound.Height ? (float)bound.Width / Width : (float)bound.Height / Height;
	}
	/**
	 * Same example: 2 < 1 fails, so the result is 100/100 = 1.0, which covers the bound.
	 */
	public float getOutsideFitSize(Size bound){
		return (float) Width / Height < (float) bound.Width / bound.Height ? (float) bound.Width / Width : (float) bound.Height / Height;
	}
	public int getArea(){
		return Width * Height;
	}
}
