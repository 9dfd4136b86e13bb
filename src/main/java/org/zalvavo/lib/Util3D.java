/*
 * Static geometry helpers for Vector2D and Vector3D: placing points around a centre, angles,
 * distances, unit vectors and cross products. No state is shared, and each call returns a new
 * value.
 */
package org.zalvavo.lib;

import com.dordetia.hypermotion.Vector2D;
import com.dordetia.hypermotion.Vector3D;

public class Util3D {

	public static Vector3D getPositionFromRad3D(float d,float kyori,float center_x,float center_y,float center_z)
	{
		Vector3D pos=new Vector3D(0,0,0);
		
    	pos._x=(float) (kyori*Math.sin(d*(Math.PI/180)))+center_x; 
    	pos._y=(float) (kyori*Math.tan(d*(Math.PI/180)))+center_y; 
    	pos._z=(float) (kyori*Math.cos(d*(Math.PI/180)))+center_z; 
    	
    	return pos;
	}
	public static Vector2D getPositionFromRad2D(float d,float kyori,float center_x,float center_y)
	{
		Vector2D pos=new Vector2D(0,0);
		
		// d is in degrees; d=90, kyori=2 and centre (1,1) give about (1,3).
		float radian = (float) Math.toRadians(d);
    	pos._x=(float) (kyori*Math.cos(radian))+center_x; 
    	pos._y=(float) (kyori*Math.sin(radian))+center_y; 
    	
    	return pos;
	}
	
	public static float getAngle42dPoint(Vector2D center,Vector2D target)
	{
		
		float DX = target._x - center._x;
		float DY = target._y - center._y;
	    
		// Dividing by about π/180 turns radians into degrees in (-180,180]; centre (0,0) and
		// target (0,1) give 90.
		float angle = (float) Math.atan2(DY,DX)/0.017453292f;

		return angle;
	}
	
	public static float getDistance2D(Vector2D v1,Vector2D v2)
	{
		return getDistance2D(v1._x,v1._y,v2._x,v2._y);
	}
	public static float getDistance2D(float x1,float y1,float x2, float y2)
	{
		// The cast makes each square and the sum double before the result is narrowed back to
		// float.
		float atai=(float) Math.sqrt((double)(x1-x2)*(x1-x2)+(double)(y1-y2)*(y1-y2));
		return atai;
	}
	
	
	
	public static float getDistance3D(Vector3D v1,Vector3D v2)
	{
		return getDistance3D(v1._x,v1._y,v1._z,v2._x,v2._y,v2._z);
	}
	public static float getDistance3D(float x1,float y1,float z1,float x2, float y2,float z2)
	{
		float atai=(float) Math.sqrt((double)(x1-x2)*(x1-x2)+(double)(y1-y2)*(y1-y2)+(double)(z1-z2)*(z1-z2));
		return atai;
	}
	 
	//線分の単位ベクトルを得る
	public static Vector3D getSinglePoint(Vector3D begin,Vector3D end)
	{
		float L = getDistance3D(begin,end);
		// If begin equals end, L is 0 and each component becomes 0/0, which is NaN.
		float p_x=(end._x-begin._x)/L;
		float p_y=(end._y-begin._y)/L;
		float p_z=(end._z-begin._z)/L;
		
        return new Vector3D(p_x,p_y,p_z);
	}
	
	public static Vector3D transPositionRotateY(Vector3D np,Vector3D rotate)
	{
		return np;
	}
	
	//外積
	public static Vector3D calcCross(Vector3D vector1,Vector3D vector2)
	{
		float x = vector1._y * vector2._z - vector1._z * vector2._y;
		float y = vector1._z * vector2._x - vector1._x * vector2._z;
		float z = vector1._x * vector2._y - vector1._y * vector2._x;
		return new Vector3D(x,y,z);
	}
	
	public static double calcDfromV(Vector3D v1,Vector3D v2)
	{
		double d = v1._x * v2._x + v1._y * v2._y + v1._z * v2._z;
		// Angle in radians from the cosine formula; (1,0,0) and (0,1,0) give acos(0), about 1.571.
		double kakudo = Math.acos( d / Math.sqrt((double)(v1._x * v1._x + v1._y * v1._y + v1._z * v1._z)
				* (v2._x * v2._x + v2._y * v2._y + v2._z * v2._z)));
		// A zero-length vector, or rounding that pushes the ratio past ±1, makes acos return NaN,
		// which is reported as 0.
		if(Double.isNaN(kakudo)){
			kakudo = 0d;
		}
		return kakudo;
	}


}
