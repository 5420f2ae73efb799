/*
 * Plain holder for a segment's two end points and an integer level.
 */
package bravarex;

public class Segment {

public float x1;
public float y1;
public float x2;
public float y2;

public int level;

}
