/*
 * Mutable pair of int bounds, start and end, with no check that start stays at or below end.
 */
package cmsp.fbphotos.common;

public class Range {
	public Range(int start, int end){
		this.start = start;
		this.end = end;
	}
	private int start;
	private int end;
	public int getStart(){
		return start;
	}
	public int getEnd(){
		return end;
	}
	public void setStart(int start){
		this.start = start;
	}
	public void setEnd(int end){
		this.end = end;
	}
}
