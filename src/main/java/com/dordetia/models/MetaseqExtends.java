/*
 * Parses an .mqo text model line by line into the inherited Model3D buffers, then computes vertex
 * normals and calls init. load tracks which chunk the current line belongs to. It hands material
 * lines to readMaterial, and face lines to readFace, which splits faces into triangles for
 * addTriangle. Vertex numbers become global by adding the count of vertices read before the
 * current Object, and tex_names grows in step with the material list.
 */
package com.dordetia.models;

import android.content.Context;
import android.util.Log;

import com.dordetia.hypermotion3d.Model3D;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zalvavo.common.CommonActivity;

/**
 * Metasequoia (.mqo) のテキスト形式モデル。アップデートで保存されたファイル (CommonActivity の
 * material__... ) を先に、無ければ assets を読む。読めるのは Material チャンク
 * (dif amb emi spc power tex) と Object チャンクの vertex / face (3角形と4角形、M、UV) 。
 * 面の頂点は時計回りが表なので、逆順にしてGLの反時計回りに合わせる。
 */
public class MetaseqExtends extends Model3D {

	/**
	 * Matches name(contents) pairs such as dif(0.8) or V(0 1 2): group 1 is the name and group 2
	 * is the text inside the parentheses.
	 */
	private static final Pattern PARAM = Pattern.compile("(\\w+)\\(([^)]*)\\)");

	//Materialチャンクのテクスチャ名 (無い場合はnull)
	public List<String> tex_names = new ArrayList<String>();

	public MetaseqExtends() {
		super();
	}

	public MetaseqExtends(Context context, String path, boolean smooth) throws IOException {
		super(smooth);
		// Stored text is tried only when the context is a CommonActivity; a null result falls back
		// to the asset at the same path.
		String text = (context instanceof CommonActivity) ? ((CommonActivity) context).loadStringData(path) : null;
		Reader reader = text != null ? new StringReader(text) : new InputStreamReader(context.getAssets().open(path), "UTF-8");
		try {
			load(new BufferedReader(reader));
		} finally {
			reader.close();
		}
		// Normals are computed only once, after load has added every vertex and face.
		convertVNormal();
		init();
	}

	private void load(BufferedReader r) throws IOException {
		List<material> mat_list = new ArrayList<material>();
		int base = 0;	//このObjectの頂点番号の開始位置
		int count = 0;	//読み込み済みの頂点数
		String chunk = "";
		for (String line; (line = r.readLine()) != null;) {
			line = line.trim();
			// An opening line names a chunk by its first token: 'vertex 8 {' gives vertex, and
			// 'Object "obj1" {' gives Object.
			if (line.endsWith("{")) {
				chunk = line.split("[\\s{]+")[0];
				// For example, if the first Object held 8 vertices, the second Object's V(0 1 2)
				// becomes 8, 9 and 10.
				if (chunk.equals("Object")) base = count;
				continue;
			}
			// Any closing brace clears the chunk, so after a nested vertex or face chunk closes,
			// lines are ignored until the next opening line.
			if (line.equals("}")) {
				chunk = "";
				continue;
			}
			if (chunk.equals("Material")) {
				mat_list.add(readMaterial(line));
			} else if (chunk.equals("Object") && line.startsWith("facet ")) {
				smooth_d = Double.parseDouble(line.substring(6).trim());
			} else if (chunk.equals("vertex")) {
				String[] v = line.split("\\s+");
				addV(Double.parseDouble(v[0]), Double.parseDouble(v[1]), Double.parseDouble(v[2]));
				count++;
			} else if (chunk.equals("face")) {
				readFace(line, base);
			}
		}
		if (!mat_list.isEmpty()) mats = mat_list.toArray(new material[mat_list.size()]);
	}

	private material readMaterial(String line) {
		material mat = new material();
		String tex = null;
		Matcher m = PARAM.matcher(line);
		while (m.find()) {
			String key = m.group(1);
			String val = m.group(2).trim();
			if (key.equals("tex")) tex = val.replace("\"", "");
			else if (key.equals("dif")) mat.data.dif = Float.valueOf(val);
			else if (key.equals("amb")) mat.data.amb = Float.valueOf(val);
			else if (key.equals("emi")) mat.data.emi = Float.valueOf(val);
			else if (key.equals("spc")) mat.data.spc = Float.valueOf(val);
			else if (key.equals("power")) mat.data.power = Float.valueOf(val);
		}
		// The name is added even when null, so tex_names.get(i) always pairs with the i-th
		// material.
		tex_names.add(tex);
		return mat;
	}

	private void readFace(String line, int base) {
		int[] v = null;
		float[] uv = null;
		Matcher m = PARAM.matcher(line);
		while (m.find()) {
			String[] vals = m.group(2).trim().split("\\s+");
			if (m.group(1).equals("V")) {
				v = new int[vals.length];
				for (int i = 0; i < vals.length; i++) v[i] = base + Integer.parseInt(vals[i]);
			} else if (m.group(1).equals("UV")) {
				uv = new float[vals.length];
				for (int i = 0; i < vals.length; i++) uv[i] = Float.parseFloat(vals[i]);
			}
		}
		if (v == null || v.length < 3) {
			Log.d("mqo", "skip face: " + line);
			return;
		}
		//4角形は (0,1,2) と (0,2,3) に分ける
		addTriangle(v, uv, 0, 1, 2);
		if (v.length == 4) addTriangle(v, uv, 0, 2, 3);
	}

	private void addTriangle(int[] v, float[] uv, int a, int b, int c) {
		// Corners go in c, b, a order and each UV pair follows its corner, which reverses the
		// winding: quad V(10 11 12 13) gives triangles 12 11 10 and 13 12 10.
		addI(v[c], v[b], v[a]);
		for (int k : new int[] { c, b, a }) {
			if (uv != null) addUV(uv[k * 2], uv[k * 2 + 1]);
			else addUV(0, 0);
		}
	}
}
