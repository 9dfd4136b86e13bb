/*
 * Holds one material's lighting values as boxed Floats, each null until a parser sets it.
 */
package com.dordetia.models;

//モデルの材質 (nullの値はGLに渡さない)
public class material {
	public material_data data = new material_data();

	public static class material_data {
		public Float amb;
		public Float spc;
		public Float dif;
		public Float emi;
		public Float power;
	}
}
