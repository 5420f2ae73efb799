/*
 * Stand-in for the external simulation module sim_main.exe that Simulation > Run Simulation starts (a separate
 * Windows program, not part of this project). It is started by the sim_main.exe script beside this file with the
 * path of sim_file, and does what the program expects of the module: it reads the four paths in sim_file, the
 * spin_system file (as SS_util.write_spins writes it) and asn_trans, and writes TRANS01 (transitions, $$end, the
 * v/j/d parameter lines) and the listing sim_out.txt.
 * The transitions are computed for spin-1/2 nuclei by diagonalising the spin Hamiltonian in the product basis, one
 * block per total M of each species, in Hz on the same axis as the shifts. With optimize=yes the flagged shifts and
 * couplings are fitted to the assigned transitions (least squares, Hellmann-Feynman derivatives) until the
 * iteration limit or until the RMS changes by less than the RMS limit. Other spins, unknown group types and more
 * than MAX_SPINS nuclei are refused with a message in sim_out.txt and no TRANS01.
 */
package simmodule;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public class SimMain {

	/** More nuclei than this are refused (the largest block of 10 spins has 252 states). */
	public static final int MAX_SPINS = 10;
	/** Lines weaker than this fraction of the strongest one are not written. */
	public static final double TRANS_THRESH = 0.01;
	public static final int MAX_SHIFTS = 12;
	/**
	 * Coupling put between the equivalent nuclei of one set: it shifts no line (it commutes with H and with the
	 * sum of I-), but splits their degenerate levels, so an A2 gives one line of double intensity instead of
	 * several coincident product-basis lines.
	 */
	private static final double EQUIV_J = 1.0;

	private static final int OPTIONS = 0;
	private static final int TITLE = 1;
	private static final int SHIFTS = 2;
	private static final int COUPLINGS = 3;
	private static final int PARAMETERS = 4;
	private static final String delim = "[=\t ]+";

	// spin system as read from spin_system; indices are the order of the shift lines
	public int n_shifts = 0;
	public String title = "";
	public String[] type = new String[MAX_SHIFTS];
	public String[] label = new String[MAX_SHIFTS];
	public String[] species = new String[MAX_SHIFTS];
	public int[] spin = new int[MAX_SHIFTS];
	public double[] freq = new double[MAX_SHIFTS];
	public double[][] j = new double[MAX_SHIFTS][MAX_SHIFTS];
	public double[][] d = new double[MAX_SHIFTS][MAX_SHIFTS];
	public boolean[] iter_v = new boolean[MAX_SHIFTS];
	public boolean[][] iter_j = new boolean[MAX_SHIFTS][MAX_SHIFTS];
	public boolean[][] iter_d = new boolean[MAX_SHIFTS][MAX_SHIFTS];
	public boolean optimize = false;
	public int itrlim = 30;
	public double rmslim = 0.02;

	// nuclei: shift group, half (for 2*n types), species number (0 = observed)
	private int n_spins;
	private int[] nuc_group, nuc_half, nuc_species;
	// blocks of the product basis keyed by the alpha count of each species
	private TreeMap<Integer, int[]> blocks = new TreeMap<>();
	private int[] pos;
	private TreeMap<Integer, double[]> energy = new TreeMap<>();
	private TreeMap<Integer, double[][]> vectors = new TreeMap<>();
	// per fitted parameter, the derivative of every level: dlevel[p][block][rank]
	private List<TreeMap<Integer, double[]>> dlevel;

	/** A transition: number, frequency (Hz), intensity, and its upper/lower levels. */
	public static class Trans {
		public int no, key, a, b;
		public double freq, intensity;
	}

	private StringBuilder out = new StringBuilder();

	/** args[0] is the sim_file path. */
	public static void main (String[] args) {
		List<String> paths;
		try {
			paths = Files.readAllLines(Paths.get(args[0]));
		} catch (Exception ex) {
			return;							// no sim_file: nowhere to report
		}
		if (paths.size() < 4) return;
		String sim_in = paths.get(0).trim(), sim_out = paths.get(1).trim();
		String trans_out = paths.get(2).trim(), asn_trans = paths.get(3).trim();
		SimMain sm = new SimMain();
		try {
			sm.run(sim_in, trans_out, asn_trans);
		} catch (Exception ex) {
			sm.out.append("\n*** ").append(ex.getMessage() == null ? ex.toString() : ex.getMessage()).append('\n');
		}
		try (PrintWriter pw = new PrintWriter(sim_out)) {
			pw.print(sm.out);
		} catch (IOException ex) {
			// sim_out.txt cannot be written: nothing else to report to
		}
	}

	private void run (String sim_in, String trans_out, String asn_trans) throws Exception {
		out.append("Simulation module stand-in: spin-1/2 spin systems, exact diagonalisation\n");
		out.append("spin system:       ").append(sim_in).append('\n');
		out.append("transitions:       ").append(trans_out).append('\n');
		out.append("assigned trans.:   ").append(asn_trans).append('\n');
		if (!new File(sim_in).exists()) throw new Exception("input not found: " + sim_in);
		read_spins(sim_in);
		if (!new File(asn_trans).exists()) Files.write(Paths.get(asn_trans), new byte[0]);
		List<double[]> asn = read_asn(asn_trans);

		out.append("\ntitle: ").append(title).append("\n\n");
		out.append(" #  type  label     species   shift (Hz)   iterate\n");
		for (int i=0; i<n_shifts; i++)
			out.append(String.format(Locale.ROOT, "%2d  %-4s  %-8s  %-8s %12.4f   %s\n", i+1, type[i], label[i], species[i],
					freq[i], iter_v[i] ? "yes" : ""));
		for (int i=0; i<n_shifts; i++)
			for (int k=0; k<n_shifts; k++) {
				if (j[i][k] != 0.0 || iter_j[i][k]) out.append(String.format(Locale.ROOT, "J(%d,%d) = %10.5f %s\n", i+1, k+1, j[i][k], iter_j[i][k] ? "iterate" : ""));
				if (d[i][k] != 0.0 || iter_d[i][k]) out.append(String.format(Locale.ROOT, "D(%d,%d) = %10.5f %s\n", i+1, k+1, d[i][k], iter_d[i][k] ? "iterate" : ""));
			}
		make_basis();
		out.append(String.format(Locale.ROOT, "\n%d spins, observed species %s, block sizes:", n_spins, species[0]));
		for (int[] s : blocks.values()) out.append(' ').append(s.length);
		out.append('\n');

		List<Trans> all = solve(null);
		if (optimize) all = fit(asn, all);
		else out.append("\noptimize=no: parameters unchanged\n");

		double max = 0.0;
		for (Trans t : all) max = Math.max(max, t.intensity);
		StringBuilder tr = new StringBuilder();
		out.append("\n   no   freq (Hz)    intensity\n");
		for (Trans t : all) {
			if (t.intensity < TRANS_THRESH * max) continue;
			tr.append(String.format(Locale.ROOT, "%.4f  %.6f  1.0  %d\n", t.freq, t.intensity, t.no));
			out.append(String.format(Locale.ROOT, "%5d %12.4f %12.6f\n", t.no, t.freq, t.intensity));
		}
		tr.append("$$end\n");
		for (int i=0; i<n_shifts; i++)
			tr.append(String.format(Locale.ROOT, "v %d %.4f %s\n", i+1, freq[i], label[i]));
		for (int i=0; i<n_shifts; i++)
			for (int k=0; k<n_shifts; k++)
				if (j[i][k] != 0.0 || iter_j[i][k]) tr.append(String.format(Locale.ROOT, "j %d %d %.5f\n", i+1, k+1, j[i][k]));
		for (int i=0; i<n_shifts; i++)
			for (int k=i; k<n_shifts; k++)
				if (d[i][k] != 0.0 || iter_d[i][k]) tr.append(String.format(Locale.ROOT, "d %d %d %.5f\n", i+1, k+1, d[i][k]));
		// written under a temporary name and renamed, so a reader never sees half a file
		File tmp = new File(trans_out + ".tmp");
		try (PrintWriter pw = new PrintWriter(tmp)) {
			pw.print(tr);
		}
		Files.move(tmp.toPath(), Paths.get(trans_out), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Reads spin_system with the section machine of ReadSpins: options, title, shifts (one blank line between
	 * species, two to end), couplings, iterate flags. Accepts j(A,B) / d(A,B), the numeric "12 7.0" and the
	 * writer's j12 / d12; an unknown label means the first shift, as in ReadSpins.
	 */
	public void read_spins (String fileName) throws Exception {
		int status = OPTIONS;
		String prev = "";
		String cur_species = "";
		int cur_spin = 1;
		try (BufferedReader br = new BufferedReader(new FileReader(fileName))) {
			String line;
			while ((line = br.readLine()) != null) {
				line = line.replace("\r", "");
				if (line.length() == 0 && status != SHIFTS) status++;
				if (line.length() == 0 && prev.length() == 0 && status == SHIFTS) status = COUPLINGS;
				prev = line;
				if (line.length() == 0) continue;
				String[] token = line.replace('#', ' ').trim().split(delim);
				if (status == OPTIONS) {
					if (token.length != 2) continue;
					if (token[0].equals("optimize")) optimize = token[1].equals("yes");
					else if (token[0].equals("iterations")) itrlim = Integer.parseInt(token[1]);
					else if (token[0].equals("rmslimit")) rmslim = Double.parseDouble(token[1]);
				} else if (status == TITLE) {
					title = line;
				} else if (status == SHIFTS) {
					if (token[0].equals("species")) {
						cur_species = (token.length > 1) ? token[1] : "";
						cur_spin = (token.length > 3 && token[2].equals("spin")) ? Integer.parseInt(token[3]) : 1;
					} else if (Character.isDigit(token[0].charAt(0))) {
						if (n_shifts == MAX_SHIFTS) throw new Exception("more than " + MAX_SHIFTS + " shifts");
						type[n_shifts] = token[0];
						freq[n_shifts] = Double.parseDouble(token[1]);
						label[n_shifts] = (token.length > 3 && token[2].equals("name")) ? token[3] : "";
						species[n_shifts] = cur_species;
						spin[n_shifts] = cur_spin;
						n_shifts++;
					}
				} else if (status == COUPLINGS) {
					char c = token[0].charAt(0);
					if (Character.isDigit(c)) {
						int[] ik = digits(token[0], 0);
						j[ik[0]][ik[1]] = Double.parseDouble(token[1]);
					} else if (c == 'j' || c == 'd') {
						int[] ik = cell(token[0]);
						if (c == 'j') j[ik[0]][ik[1]] = Double.parseDouble(token[1]);
						else d[Math.min(ik[0], ik[1])][Math.max(ik[0], ik[1])] = Double.parseDouble(token[1]);
					}
				} else if (status == PARAMETERS) {
					char c = token[0].charAt(0);
					if (Character.isDigit(c) && token[0].length() == 1) iter_v[c - '1'] = true;
					else if (Character.isDigit(c)) {
						int[] ik = digits(token[0], 0);
						iter_j[ik[0]][ik[1]] = true;
					} else if (c == 'v') {
						iter_v[label_to_index(token[0].substring(2, token[0].length() - 1))] = true;
					} else if (c == 'j' || c == 'd') {
						int[] ik = cell(token[0]);
						if (c == 'j') iter_j[ik[0]][ik[1]] = true;
						else iter_d[Math.min(ik[0], ik[1])][Math.max(ik[0], ik[1])] = true;
					}
				}
			}
		}
		if (n_shifts == 0) throw new Exception("no shifts in the spin system");
	}

	/** "j(A,B)" or "j12" (and d) to 0-based indices. */
	private int[] cell (String s) {
		if (s.charAt(1) == '(') {
			String[] l = s.substring(2, s.length() - 1).split("[,]+");
			return new int[] { label_to_index(l[0]), label_to_index(l[1]) };
		}
		return digits(s, 1);
	}

	/** two one-digit 1-based indices starting at s[from] */
	private int[] digits (String s, int from) {
		return new int[] { s.charAt(from) - '1', s.charAt(from + 1) - '1' };
	}

	private int label_to_index (String l) {
		for (int i=0; i<n_shifts; i++) if (l.equals(label[i])) return i;
		return 0;
	}

	/** Assigned transitions: lines "obs line=n" give {obs, n}; bare peak lines are skipped. */
	public static List<double[]> read_asn (String fileName) throws IOException {
		List<double[]> asn = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get(fileName))) {
			String[] token = line.trim().split(delim);
			if (token.length != 3) continue;
			try {
				asn.add(new double[] { Double.parseDouble(token[0]), Integer.parseInt(token[2]) });
			} catch (NumberFormatException ex) {
				// not an assignment line
			}
		}
		return asn;
	}

	/** number of nuclei in each half of a group type; 2*n types have two halves */
	private static int set_size (String t) {
		if (t.equals("1") || t.equals("2") || t.equals("3") || t.equals("4")) return Integer.parseInt(t);
		if (t.equals("2*1") || t.equals("2*2") || t.equals("2*3")) return t.charAt(2) - '0';
		return 0;
	}

	/** Expands the groups into nuclei and sorts the 2^N product states into blocks. */
	private void make_basis () throws Exception {
		List<String> names = new ArrayList<>();
		n_spins = 0;
		for (int g=0; g<n_shifts; g++) {
			if (spin[g] != 1) throw new Exception(String.format("shift %d (%s): spin %d/2 is not supported, only spin 1/2", g+1, label[g], spin[g]));
			if (set_size(type[g]) == 0) throw new Exception(String.format("shift %d (%s): unknown type %s", g+1, label[g], type[g]));
			n_spins += set_size(type[g]) * (type[g].length() == 3 ? 2 : 1);
		}
		if (n_spins > MAX_SPINS) throw new Exception(String.format("system too large: %d spins (at most %d)", n_spins, MAX_SPINS));
		nuc_group = new int[n_spins];
		nuc_half = new int[n_spins];
		nuc_species = new int[n_spins];
		int n = 0;
		for (int g=0; g<n_shifts; g++) {
			if (!names.contains(species[g])) names.add(species[g]);
			for (int h=0; h<(type[g].length() == 3 ? 2 : 1); h++)
				for (int m=0; m<set_size(type[g]); m++) {
					nuc_group[n] = g;
					nuc_half[n] = h;
					nuc_species[n++] = names.indexOf(species[g]);
				}
		}
		int[] stride = new int[names.size()];
		int[] count = new int[names.size()];
		for (int k=0; k<n_spins; k++) count[nuc_species[k]]++;
		stride[0] = 1;
		for (int s=1; s<stride.length; s++) stride[s] = stride[s-1] * (count[s-1] + 1);
		TreeMap<Integer, List<Integer>> lists = new TreeMap<>();
		pos = new int[1 << n_spins];
		for (int state=0; state<(1 << n_spins); state++) {
			int key = 0;
			for (int k=0; k<n_spins; k++) if ((state & (1 << k)) != 0) key += stride[nuc_species[k]];
			List<Integer> l = lists.computeIfAbsent(key, x -> new ArrayList<>());
			pos[state] = l.size();
			l.add(state);
		}
		for (Integer key : lists.keySet())
			blocks.put(key, lists.get(key).stream().mapToInt(Integer::intValue).toArray());
	}

	/** J cell (0-based) that couples nuclei k and l, or null; 2*n groups: same half J(i,k), other half J(k,i). */
	private int[] j_cell (int k, int l) {
		int g = nuc_group[k], h = nuc_group[l];
		boolean pair_g = type[g].length() == 3, pair_h = type[h].length() == 3;
		if (g == h) return (pair_g && nuc_half[k] != nuc_half[l]) ? new int[] { g, g } : null;
		int lo = Math.min(g, h), hi = Math.max(g, h);
		if (pair_g && pair_h && nuc_half[k] != nuc_half[l]) return new int[] { hi, lo };
		return new int[] { lo, hi };
	}

	/** D cell (upper triangle) that couples nuclei k and l */
	private int[] d_cell (int k, int l) {
		int g = nuc_group[k], h = nuc_group[l];
		return new int[] { Math.min(g, h), Math.max(g, h) };
	}

	/**
	 * H (Hz) of one block for shifts v[group], couplings jj/dd[cell]: sum v Iz + J I.I + D (3IzIz - I.I); pairs
	 * of different species keep only (J+2D) IzIz. H is linear in v, jj, dd, so unit values (and equiv 0) give dH/dp.
	 */
	private double[][] hamiltonian (int[] states, double[] v, double[][] jj, double[][] dd, double equiv) {
		int n = states.length;
		double[][] hm = new double[n][n];
		for (int r=0; r<n; r++) {
			int s = states[r];
			for (int k=0; k<n_spins; k++) {
				double mk = ((s >> k) & 1) == 1 ? 0.5 : -0.5;
				hm[r][r] += v[nuc_group[k]] * mk;
				for (int l=k+1; l<n_spins; l++) {
					double ml = ((s >> l) & 1) == 1 ? 0.5 : -0.5;
					int[] jc = j_cell(k, l), dc = d_cell(k, l);
					double jv = (jc != null) ? jj[jc[0]][jc[1]] : (nuc_half[k] == nuc_half[l]) ? equiv : 0.0;
					double dv = dd[dc[0]][dc[1]];
					hm[r][r] += (jv + 2.0 * dv) * mk * ml;
					if (nuc_species[k] == nuc_species[l] && mk != ml)
						hm[r][pos[s ^ (1 << k) ^ (1 << l)]] += 0.5 * (jv - dv);
				}
			}
		}
		return hm;
	}

	/**
	 * Diagonalises every block at the current parameters and lists every transition of the observed species,
	 * numbered by (block, level rank, level rank) so that a number stays with its line when parameters change.
	 * With params, also fills deriv[t][p] = d freq / d param for the listed transitions.
	 */
	private List<Trans> solve (List<int[]> params) {
		energy.clear();
		vectors.clear();
		for (Integer key : blocks.keySet()) {
			double[][] hm = hamiltonian(blocks.get(key), freq, j, d, EQUIV_J);
			double[] e = new double[hm.length];
			double[][] vec = new double[hm.length][hm.length];
			jacobi(hm, e, vec);
			energy.put(key, e);
			vectors.put(key, vec);
		}
		// level derivatives <a|dH/dp|a>
		dlevel = new ArrayList<>();
		if (params != null) for (int[] p : params) {
			double[] v = new double[MAX_SHIFTS];
			double[][] jj = new double[MAX_SHIFTS][MAX_SHIFTS], dd = new double[MAX_SHIFTS][MAX_SHIFTS];
			if (p[0] == 'v') v[p[1]] = 1.0;
			else if (p[0] == 'j') jj[p[1]][p[2]] = 1.0;
			else dd[p[1]][p[2]] = 1.0;
			TreeMap<Integer, double[]> de = new TreeMap<>();
			for (Integer key : blocks.keySet()) {
				double[][] dh = hamiltonian(blocks.get(key), v, jj, dd, 0.0);
				double[][] vec = vectors.get(key);
				int n = dh.length;
				double[] x = new double[n];
				for (int a=0; a<n; a++)
					for (int r=0; r<n; r++)
						for (int c=0; c<n; c++) x[a] += vec[r][a] * dh[r][c] * vec[c][a];
				de.put(key, x);
			}
			dlevel.add(de);
		}
		List<Trans> list = new ArrayList<>();
		int no = 0;
		for (Integer key : blocks.descendingKeySet()) {
			if (!blocks.containsKey(key - 1) || !same_others(key)) continue;
			int[] up = blocks.get(key), low = blocks.get(key - 1);
			double[][] vu = vectors.get(key), vl = vectors.get(key - 1);
			for (int a=0; a<up.length; a++) {
				// w = sum of I- over the observed nuclei applied to level a, in the lower block's basis
				double[] w = new double[low.length];
				for (int r=0; r<up.length; r++)
					for (int k=0; k<n_spins; k++)
						if (nuc_species[k] == 0 && ((up[r] >> k) & 1) == 1) w[pos[up[r] ^ (1 << k)]] += vu[r][a];
				for (int b=0; b<low.length; b++) {
					double amp = 0.0;
					for (int r=0; r<low.length; r++) amp += w[r] * vl[r][b];
					Trans t = new Trans();
					t.no = ++no;
					t.key = key;
					t.a = a;
					t.b = b;
					t.freq = energy.get(key)[a] - energy.get(key - 1)[b];
					t.intensity = amp * amp;
					list.add(t);
				}
			}
		}
		return list;
	}

	/** key-1 lowers the observed species by one alpha spin only if the observed alpha count is not 0 */
	private boolean same_others (int key) {
		int n_obs = 0;
		for (int k=0; k<n_spins; k++) if (nuc_species[k] == 0) n_obs++;
		return key % (n_obs + 1) != 0;
	}

	private double dfreq (Trans t, int p) {
		return dlevel.get(p).get(t.key)[t.a] - dlevel.get(p).get(t.key - 1)[t.b];
	}

	/**
	 * Levenberg-Marquardt fit of the flagged parameters to the assigned transitions (matched by number). Stops at
	 * itrlim iterations or when an accepted step lowers the RMS by less than rmslim.
	 */
	private List<Trans> fit (List<double[]> asn, List<Trans> all) {
		List<int[]> params = new ArrayList<>();
		for (int g=0; g<n_shifts; g++) if (iter_v[g]) params.add(new int[] { 'v', g, g });
		for (int g=0; g<n_shifts; g++)
			for (int h=0; h<n_shifts; h++) if (iter_j[g][h]) params.add(new int[] { 'j', g, h });
		for (int g=0; g<n_shifts; g++)
			for (int h=g; h<n_shifts; h++) if (iter_d[g][h]) params.add(new int[] { 'd', g, h });
		List<double[]> targets = new ArrayList<>();
		for (double[] as : asn) if (as[1] >= 1 && as[1] <= all.size()) targets.add(as);
		out.append(String.format(Locale.ROOT, "\noptimize=yes: %d parameters, %d assigned transitions\n", params.size(), targets.size()));
		if (params.isEmpty() || targets.size() < params.size()) {
			out.append("too few assigned transitions for the parameters: parameters unchanged\n");
			return all;
		}
		int np = params.size(), nt = targets.size();
		all = solve(params);
		double rms = rms(all, targets);
		out.append(String.format(Locale.ROOT, "iteration  0  rms %.5f Hz\n", rms));
		double lambda = 0.001;
		for (int iter=1; iter<=itrlim; iter++) {
			double[][] a = new double[np][np];
			double[] g = new double[np];
			for (double[] tg : targets) {
				Trans t = all.get((int) tg[1] - 1);
				for (int p=0; p<np; p++) {
					g[p] += dfreq(t, p) * (tg[0] - t.freq);
					for (int q=0; q<np; q++) a[p][q] += dfreq(t, p) * dfreq(t, q);
				}
			}
			for (int p=0; p<np; p++) a[p][p] *= 1.0 + lambda;
			double[] step = lin_solve(a, g);
			double[] old = get_params(params);
			double[] trial = old.clone();
			for (int p=0; p<np; p++) trial[p] += step[p];
			set_params(params, trial);
			List<Trans> next = solve(params);
			double new_rms = rms(next, targets);
			if (new_rms < rms) {
				double change = rms - new_rms;
				all = next;
				rms = new_rms;
				lambda /= 10.0;
				out.append(String.format(Locale.ROOT, "iteration %2d  rms %.5f Hz ", iter, rms));
				for (int p=0; p<np; p++) {
					int[] c = params.get(p);
					if (c[0] == 'v') out.append(String.format(Locale.ROOT, " v(%d)=%.4f", c[1]+1, trial[p]));
					else out.append(String.format(Locale.ROOT, " %c(%d,%d)=%.4f", (char) c[0], c[1]+1, c[2]+1, trial[p]));
				}
				out.append('\n');
				if (change < rmslim) break;
			} else {
				set_params(params, old);
				all = solve(params);
				lambda *= 10.0;
				out.append(String.format(Locale.ROOT, "iteration %2d  step rejected (rms %.5f Hz)\n", iter, new_rms));
				if (lambda > 1e8) break;
			}
		}
		out.append(String.format(Locale.ROOT, "final rms %.5f Hz over %d assigned transitions (nt-np = %d)\n", rms, nt, nt - np));
		return all;
	}

	private double rms (List<Trans> all, List<double[]> targets) {
		double s = 0.0;
		for (double[] tg : targets) {
			double r = tg[0] - all.get((int) tg[1] - 1).freq;
			s += r * r;
		}
		return Math.sqrt(s / targets.size());
	}

	private double[] get_params (List<int[]> params) {
		double[] x = new double[params.size()];
		for (int p=0; p<x.length; p++) {
			int[] c = params.get(p);
			x[p] = (c[0] == 'v') ? freq[c[1]] : (c[0] == 'j') ? j[c[1]][c[2]] : d[c[1]][c[2]];
		}
		return x;
	}

	private void set_params (List<int[]> params, double[] x) {
		for (int p=0; p<x.length; p++) {
			int[] c = params.get(p);
			if (c[0] == 'v') freq[c[1]] = x[p];
			else if (c[0] == 'j') j[c[1]][c[2]] = x[p];
			else d[c[1]][c[2]] = x[p];
		}
	}

	/** Gauss-Jordan with partial pivoting; a parameter with no effect on the assigned lines keeps step 0. */
	private static double[] lin_solve (double[][] a, double[] b) {
		int n = b.length;
		double[][] m = new double[n][];
		for (int i=0; i<n; i++) {
			m[i] = Arrays.copyOf(a[i], n + 1);
			m[i][n] = b[i];
		}
		double[] x = new double[n];
		boolean[] used = new boolean[n];
		int[] row_of = new int[n];
		Arrays.fill(row_of, -1);
		for (int c=0; c<n; c++) {
			int piv = -1;
			for (int r=0; r<n; r++) if (!used[r] && (piv < 0 || Math.abs(m[r][c]) > Math.abs(m[piv][c]))) piv = r;
			if (piv < 0 || Math.abs(m[piv][c]) < 1e-12) continue;
			used[piv] = true;
			row_of[c] = piv;
			for (int r=0; r<n; r++) {
				if (r == piv) continue;
				double f = m[r][c] / m[piv][c];
				for (int k=c; k<=n; k++) m[r][k] -= f * m[piv][k];
			}
		}
		for (int c=0; c<n; c++) if (row_of[c] >= 0) x[c] = m[row_of[c]][n] / m[row_of[c]][c];
		return x;
	}

	/**
	 * Cyclic Jacobi eigen-solver for a real symmetric matrix (destroyed): eigenvalues ascending in e, eigenvector
	 * of e[i] in column i of v.
	 */
	public static void jacobi (double[][] a, double[] e, double[][] v) {
		int n = e.length;
		double[][] w = new double[n][n];
		for (int i=0; i<n; i++) w[i][i] = 1.0;
		double norm = 0.0;
		for (int i=0; i<n; i++) for (int k=0; k<n; k++) norm += a[i][k] * a[i][k];
		for (int sweep=0; sweep<100; sweep++) {
			double off = 0.0;
			for (int p=0; p<n; p++) for (int q=p+1; q<n; q++) off += a[p][q] * a[p][q];
			if (off <= 1e-30 * norm) break;
			for (int p=0; p<n; p++)
				for (int q=p+1; q<n; q++) {
					if (a[p][q] == 0.0) continue;
					double theta = (a[q][q] - a[p][p]) / (2.0 * a[p][q]);
					double t = Math.signum(theta) / (Math.abs(theta) + Math.sqrt(theta * theta + 1.0));
					if (theta == 0.0) t = 1.0;
					double c = 1.0 / Math.sqrt(t * t + 1.0), s = t * c;
					for (int k=0; k<n; k++) {
						double akp = a[k][p], akq = a[k][q];
						a[k][p] = c * akp - s * akq;
						a[k][q] = s * akp + c * akq;
					}
					for (int k=0; k<n; k++) {
						double apk = a[p][k], aqk = a[q][k];
						a[p][k] = c * apk - s * aqk;
						a[q][k] = s * apk + c * aqk;
						double wkp = w[k][p], wkq = w[k][q];
						w[k][p] = c * wkp - s * wkq;
						w[k][q] = s * wkp + c * wkq;
					}
					a[p][q] = a[q][p] = 0.0;
				}
		}
		Integer[] order = new Integer[n];
		for (int i=0; i<n; i++) order[i] = i;
		Arrays.sort(order, (x, y) -> Double.compare(a[x][x], a[y][y]));
		for (int i=0; i<n; i++) {
			e[i] = a[order[i]][order[i]];
			for (int k=0; k<n; k++) v[k][i] = w[k][order[i]];
		}
	}
}
