/*
 * Declares a table of named int values and int arrays that other code reads statically, with no
 * methods and no logic beyond building the arrays. The int fields are compile-time constants. The
 * arrays are created and filled only when the class is initialized. Many int fields share a value
 * and many arrays share entries, so a value alone does not identify its field, and the same
 * position can hold different numbers in arrays that look alike. Array entries fall into two
 * numeric ranges, one below 17,000,000 and one above 2,130,000,000, and where an array mixes both,
 * the small values come first.
 */
package app.res;

/**
 * Being abstract, the class cannot be created with new, but since it declares no constructor it
 * gets an implicit one with public access, so a subclass is still possible. None is needed,
 * because every member is static and is read as ResourceIds.K or ResourceIds.a.
 */
public abstract class ResourceIds {
    /**
     * K and the other int fields here are static final with constant initializers, so javac copies
     * their values into each class that reads them. After one is changed here, every reader must
     * be recompiled or it keeps the old number. Reading one of them also does not trigger
     * initialization of this class.
     */
    public static final int K = 0;
    public static final int L = 1;
    public static final int M = 2;
    public static final int N = 3;
    public static final int O = 4;
    public static final int P = 5;
    public static final int Q = 6;
    public static final int R = 7;
    public static final int S = 8;
    public static final int T = 9;
    public static final int U = 10;
    public static final int V = 11;
    public static final int W = 12;
    public static final int X = 13;
    public static final int Y = 14;
    /**
     * Z ends the uppercase one-letter run at 15, and a0 on the next line carries it on at 16, up
     * to f0 at 21.
     */
    public static final int Z = 15;
    public static final int a0 = 16;
    public static final int b0 = 17;
    public static final int c0 = 18;
    public static final int d0 = 19;
    public static final int e0 = 20;
    public static final int f0 = 21;
    /**
     * g0 is 23, not 22: the 22 fields from K through f0 hold 0 to 21, and this one skips a step,
     * so a field's place in the run does not give its value.
     */
    public static final int g0 = 23;
    /**
     * A0 and X both hold 13, so a switch that names both as case labels fails to compile with a
     * duplicate label, and a lookup from 13 back to a name cannot tell them apart.
     */
    public static final int A0 = 13;
    /**
     * Fields ending in 1 do not climb in letter order: A1 is 0 and B1 is 1, then D1 starts again
     * at 0 and rises to P1 at 12, and T1, Y1, f1 and i1 each restart at 0. Sorting by name
     * therefore does not sort by value.
     */
    public static final int A1 = 0;
    public static final int A2 = 1;
    /**
     * A3 holds 9, the same as L3 and o3, and is the only int field ending in 3 ahead of D3, which
     * restarts that run at 0, so the letter gives no bound on the value.
     */
    public static final int A3 = 9;
    /**
     * A6 at 33 follows z6 at 32: the lowercase fields a6 through z6 hold 7 to 32, the uppercase A6
     * through Z6 hold 33 to 58, and a7 through c7 go on at 59 to 61.
     */
    public static final int A6 = 33;
    public static final int B0 = 14;
    public static final int B1 = 1;
    public static final int B2 = 2;
    public static final int B6 = 34;
    public static final int C0 = 15;
    public static final int C2 = 3;
    public static final int C6 = 35;
    public static final int D0 = 16;
    public static final int D1 = 0;
    public static final int D2 = 4;
    public static final int D3 = 0;
    /**
     * D5 opens a run that climbs by one to N5 at 10, then steps by two at O5 and P5.
     */
    public static final int D5 = 0;
    public static final int D6 = 36;
    public static final int E0 = 17;
    public static final int E1 = 1;
    public static final int E2 = 5;
    public static final int E3 = 1;
    /**
     * E4, I4, L4 and P4 all hold 0. The run ending in 4 only climbs from Q4 at 1, reaching Y4 at
     * 9, and then b4 and g4 restart at 0.
     */
    public static final int E4 = 0;
    public static final int E5 = 1;
    public static final int E6 = 37;
    public static final int F0 = 18;
    public static final int F1 = 2;
    public static final int F2 = 6;
    public static final int F3 = 2;
    public static final int F5 = 2;
    public static final int F6 = 38;
    public static final int G0 = 19;
    public static final int G1 = 3;
    public static final int G3 = 3;
    public static final int G5 = 3;
    public static final int G6 = 39;
    public static final int H0 = 20;
    public static final int H1 = 4;
    /**
     * H2 drops back to 0 right after F2 at 6. A search from 0 back to a name therefore finds many
     * candidates, among them K, A1, D1, D3, D5, E4 and H2.
     */
    public static final int H2 = 0;
    public static final int H3 = 4;
    public static final int H5 = 4;
    public static final int H6 = 40;
    public static final int I0 = 21;
    public static final int I1 = 5;
    public static final int I2 = 1;
    /**
     * I3 is 6, not 5: H3 just above holds 4, so the run ending in 3 skips a step here and then
     * goes on by one through M3 at 10.
     */
    public static final int I3 = 6;
    public static final int I4 = 0;
    public static final int I5 = 5;
    public static final int I6 = 41;
    public static final int J0 = 22;
    public static final int J1 = 6;
    public static final int J2 = 2;
    public static final int J3 = 7;
    public static final int J5 = 6;
    public static final int J6 = 42;
    public static final int K0 = 23;
    public static final int K1 = 7;
    public static final int K2 = 3;
    public static final int K3 = 8;
    public static final int K5 = 7;
    public static final int K6 = 43;
    public static final int L0 = 24;
    public static final int L1 = 8;
    public static final int L2 = 4;
    public static final int L3 = 9;
    public static final int L4 = 0;
    public static final int L5 = 8;
    public static final int L6 = 44;
    public static final int M0 = 25;
    public static final int M1 = 9;
    public static final int M2 = 5;
    public static final int M3 = 10;
    public static final int M5 = 9;
    public static final int M6 = 45;
    public static final int N0 = 26;
    public static final int N1 = 10;
    public static final int N2 = 6;
    public static final int N5 = 10;
    public static final int N6 = 46;
    public static final int O0 = 27;
    public static final int O1 = 11;
    public static final int O2 = 7;
    /**
     * O5 is 12 after N5 at 10, and P5 below is 14, so from N5 on the fields ending in 5 step by
     * two and no longer by one.
     */
    public static final int O5 = 12;
    public static final int O6 = 47;
    public static final int P0 = 28;
    public static final int P1 = 12;
    public static final int P2 = 8;
    public static final int P4 = 0;
    public static final int P5 = 14;
    public static final int P6 = 48;
    public static final int Q0 = 29;
    /**
     * Q1 jumps to 15 after P1 at 12. No field ending in 1 holds 13 or 14, and R1 follows at 16.
     */
    public static final int Q1 = 15;
    public static final int Q2 = 9;
    public static final int Q3 = 0;
    public static final int Q4 = 1;
    public static final int Q6 = 49;
    public static final int R0 = 30;
    public static final int R1 = 16;
    public static final int R2 = 10;
    public static final int R3 = 1;
    public static final int R4 = 2;
    /**
     * R5 restarts at 0 after P5 at 14. The name Q5, which sits between them in letter order,
     * belongs to an int array declared near the end, not to an int, so a name pattern does not
     * tell the field's type.
     */
    public static final int R5 = 0;
    public static final int R6 = 50;
    public static final int S0 = 31;
    public static final int S2 = 11;
    public static final int S4 = 3;
    public static final int S6 = 51;
    public static final int T0 = 32;
    /**
     * T1 restarts the run ending in 1 at 0, and no int is named S1, because S1 is an array further
     * down.
     */
    public static final int T1 = 0;
    public static final int T2 = 12;
    public static final int T3 = 0;
    public static final int T4 = 4;
    public static final int T5 = 0;
    public static final int T6 = 52;
    public static final int U0 = 33;
    public static final int U2 = 13;
    public static final int U3 = 1;
    public static final int U4 = 5;
    public static final int U5 = 1;
    public static final int U6 = 53;
    public static final int V0 = 34;
    public static final int V2 = 14;
    public static final int V4 = 6;
    public static final int V5 = 2;
    public static final int V6 = 54;
    public static final int W0 = 35;
    public static final int W2 = 15;
    public static final int W4 = 7;
    public static final int W5 = 3;
    public static final int W6 = 55;
    public static final int X0 = 36;
    public static final int X2 = 16;
    public static final int X3 = 0;
    public static final int X4 = 8;
    public static final int X5 = 4;
    public static final int X6 = 56;
    public static final int Y0 = 37;
    public static final int Y1 = 0;
    /**
     * Y2 is 19 after X2 at 16, skipping two steps, and Z2 at 20 and a3 at 21 follow.
     */
    public static final int Y2 = 19;
    public static final int Y3 = 1;
    public static final int Y4 = 9;
    public static final int Y5 = 5;
    public static final int Y6 = 57;
    /**
     * Z0 is 39 after Y0 at 37, skipping one step. a1 at 40 and b1 at 41 then carry on from it.
     */
    public static final int Z0 = 39;
    public static final int Z1 = 1;
    public static final int Z2 = 20;
    public static final int Z3 = 2;
    public static final int Z5 = 6;
    public static final int Z6 = 58;
    /**
     * a1 and b1 are ints here, while c1, d1, e1 and h1 are int arrays, so a trailing digit does
     * not mark one kind of field.
     */
    public static final int a1 = 40;
    public static final int a2 = 2;
    public static final int a3 = 21;
    public static final int a6 = 7;
    public static final int a7 = 59;
    public static final int b1 = 41;
    public static final int b4 = 0;
    public static final int b5 = 2;
    public static final int b6 = 8;
    public static final int b7 = 60;
    public static final int c3 = 0;
    public static final int c4 = 1;
    public static final int c5 = 3;
    public static final int c6 = 9;
    public static final int c7 = 61;
    public static final int d3 = 1;
    public static final int d4 = 2;
    public static final int d5 = 4;
    public static final int d6 = 10;
    /**
     * d7 is 64 after c7 at 61, skipping two steps, and e7 through m7 then rise by one to 73.
     */
    public static final int d7 = 64;
    public static final int e3 = 2;
    public static final int e5 = 5;
    public static final int e6 = 11;
    public static final int e7 = 65;
    public static final int f1 = 0;
    public static final int f3 = 3;
    public static final int f5 = 6;
    public static final int f6 = 12;
    public static final int f7 = 66;
    public static final int g1 = 1;
    public static final int g4 = 0;
    public static final int g6 = 13;
    public static final int g7 = 67;
    public static final int h3 = 1;
    public static final int h4 = 1;
    public static final int h6 = 14;
    public static final int h7 = 68;
    public static final int i1 = 0;
    public static final int i3 = 2;
    public static final int i4 = 2;
    public static final int i6 = 15;
    public static final int i7 = 69;
    public static final int j1 = 1;
    public static final int j3 = 3;
    public static final int j4 = 3;
    public static final int j5 = 0;
    public static final int j6 = 16;
    public static final int j7 = 70;
    public static final int k1 = 2;
    public static final int k3 = 4;
    public static final int k4 = 4;
    public static final int k5 = 1;
    public static final int k6 = 17;
    public static final int k7 = 71;
    /**
     * l, m, n and so on through t hold 0 to 8, while the one-letter names a through k, u, v and z
     * belong to arrays. w, x and y below start over at 0, 1 and 2.
     */
    public static final int l = 0;
    /**
     * l0 and o0 both hold 0, and p0 follows at 1, so two fields in this run share its first value.
     */
    public static final int l0 = 0;
    public static final int l3 = 5;
    public static final int l5 = 2;
    public static final int l6 = 18;
    public static final int l7 = 72;
    public static final int m = 1;
    public static final int m3 = 7;
    public static final int m5 = 3;
    public static final int m6 = 19;
    public static final int m7 = 73;
    public static final int n = 2;
    public static final int n3 = 8;
    public static final int n5 = 4;
    public static final int n6 = 20;
    public static final int o = 3;
    public static final int o0 = 0;
    public static final int o3 = 9;
    public static final int o5 = 5;
    public static final int o6 = 21;
    /**
     * o7, p7 and q7 are ints holding 0 to 2, while the neighbouring names n7 and r7 through z7 are
     * arrays declared at the end.
     */
    public static final int o7 = 0;
    public static final int p = 4;
    public static final int p0 = 1;
    public static final int p3 = 10;
    public static final int p5 = 6;
    public static final int p6 = 22;
    public static final int p7 = 1;
    public static final int q = 5;
    /**
     * q0 is 3 after p0 at 1, skipping a step. r0 through z0 then rise by one to 12, and A0 above
     * continues at 13.
     */
    public static final int q0 = 3;
    public static final int q5 = 7;
    public static final int q6 = 23;
    public static final int q7 = 2;
    public static final int r = 6;
    public static final int r0 = 4;
    public static final int r3 = 0;
    public static final int r5 = 8;
    public static final int r6 = 24;
    public static final int s = 7;
    public static final int s0 = 5;
    public static final int s2 = 0;
    public static final int s3 = 1;
    public static final int s5 = 9;
    public static final int s6 = 25;
    public static final int t = 8;
    public static final int t0 = 6;
    public static final int t2 = 1;
    public static final int t3 = 2;
    public static final int t6 = 26;
    public static final int u0 = 7;
    public static final int u2 = 2;
    public static final int u3 = 3;
    public static final int u6 = 27;
    public static final int v0 = 8;
    public static final int v2 = 3;
    public static final int v3 = 4;
    public static final int v6 = 28;
    public static final int w = 0;
    public static final int w0 = 9;
    public static final int w2 = 4;
    public static final int w3 = 5;
    public static final int w6 = 29;
    public static final int x = 1;
    public static final int x0 = 10;
    public static final int x3 = 6;
    public static final int x6 = 30;
    public static final int y = 2;
    public static final int y0 = 11;
    public static final int y3 = 7;
    public static final int y6 = 31;
    public static final int z0 = 12;
    public static final int z2 = 0;
    public static final int z3 = 8;
    /**
     * z6 at 32 is the last lowercase field ending in 6, and A6 above picks up at 33.
     */
    public static final int z6 = 32;
    /**
     * Unlike the ints above, reading a or any other array field triggers initialization of the
     * class, which builds each array in the order declared. a has 29 entries, so its indexes run 0
     * to 28, and a[3] through a[8], the consecutive values 2130968905 to 2130968910, reappear as
     * r7[5] through r7[10].
     */
    public static final int[] a = {
            2130968657,
            2130968664,
            2130968665,
            2130968905,
            2130968906,
            2130968907,
            2130968908,
            2130968909,
            2130968910,
            2130968951,
            2130968978,
            2130968979,
            2130969013,
            2130969138,
            2130969146,
            2130969152,
            2130969153,
            2130969157,
            2130969177,
            2130969202,
            2130969328,
            2130969460,
            2130969515,
            2130969534,
            2130969535,
            2130969667,
            2130969671,
            2130969815,
            2130969829,
    };
    /**
     * final fixes only the reference: b[0] = x compiles and changes the element for all code that
     * reads b, since all of it shares this one array. b's single value 16842931 also opens u1, o2
     * and x4.
     */
    public static final int[] b = {
            16842931,
    };
    /**
     * c's single value 16843071 is j0[0] and p1[11], so the same number sits at different
     * positions in different arrays and cannot be found by a shared index.
     */
    public static final int[] c = {
            16843071,
    };
    /**
     * d is empty: d.length is 0, a loop over it runs no times, and d[0] throws
     * ArrayIndexOutOfBoundsException. Each initializer builds its own array, so d and the empty z
     * below are distinct objects and d == z is false.
     */
    public static final int[] d = {
    };
    /**
     * Five of e's six entries are also in a, but e[2], 2130968820, is not. e[3] equals a[13] and
     * e[4] equals a[26], so the shared values do not line up by index.
     */
    public static final int[] e = {
            2130968657,
            2130968664,
            2130968820,
            2130969138,
            2130969671,
            2130969829,
    };
    public static final int[] f = {
            2130969044,
            2130969184,
    };
    /**
     * g has one value below 17,000,000, 16842994, followed by seven larger ones. The same 16842994
     * is also in A5 and z7.
     */
    public static final int[] g = {
            16842994,
            2130968732,
            2130968735,
            2130969317,
            2130969318,
            2130969456,
            2130969606,
            2130969614,
    };
    /**
     * h holds the same six values in the same order as v5, but the two are separate arrays: h ==
     * v5 is false while Arrays.equals(h, v5) is true, and a write to h[0] leaves v5[0] unchanged.
     */
    public static final int[] h = {
            16843036,
            16843156,
            16843157,
            16843158,
            16843532,
            16843533,
    };
    /**
     * i[1], j[0] and w5[0] all hold 16843161, so the three arrays meet in that one value.
     */
    public static final int[] i = {
            16842960,
            16843161,
    };
    public static final int[] j = {
            16843161,
            16843849,
            16843850,
            16843851,
    };
    /**
     * k has nine entries. k[3], 2130969013, is x1's only value and also appears in a, H, y1, C1,
     * G2 and others, so searching for it does not single out k.
     */
    public static final int[] k = {
            16842964,
            16843919,
            16844096,
            2130969013,
            2130969045,
            2130969306,
            2130969307,
            2130969308,
            2130969657,
    };

    /**
     * u holds two pairs of consecutive values, 2130969648 and 2130969649, then 2130969653 and
     * 2130969654, so u[2] - u[1] is 4, not 1.
     */
    public static final int[] u = {
            2130969648,
            2130969649,
            2130969653,
            2130969654,
    };
    /**
     * v's three values are consecutive, so v[i] equals v[0] + i for i from 0 to 2.
     */
    public static final int[] v = {
            2130969302,
            2130969303,
            2130969304,
    };
    public static final int[] z = {
    };
    /**
     * A and B each have four entries with one small value first. They share no value: A[0] is
     * 16843033 and B[0] is 16843074, and y5 also holds the latter.
     */
    public static final int[] A = {
            16843033,
            2130969637,
            2130969812,
            2130969813,
    };
    public static final int[] B = {
            16843074,
            2130969806,
            2130969807,
            2130969808,
    };
    /**
     * All seven of C's entries are below 17,000,000. C[0], 16842804, also opens D, n0, a4, M4, N4,
     * n7 and s7.
     */
    public static final int[] C = {
            16842804,
            16843117,
            16843118,
            16843119,
            16843120,
            16843666,
            16843667,
    };
    /**
     * D has 22 entries. D[6] through D[9] run 2130968991 to 2130968994, then D[10] jumps to
     * 2130968996. D[16], D[17], D[20] and D[21] equal C5's last four entries, C5[12] through
     * C5[15].
     */
    public static final int[] D = {
            16842804,
            2130968650,
            2130968651,
            2130968652,
            2130968653,
            2130968654,
            2130968991,
            2130968992,
            2130968993,
            2130968994,
            2130968996,
            2130968997,
            2130968998,
            2130968999,
            2130969017,
            2130969079,
            2130969115,
            2130969124,
            2130969231,
            2130969310,
            2130969721,
            2130969776,
    };
    /**
     * E is the longest array here, with 127 entries at indexes 0 to 126. E[2] through E[14] are
     * the consecutive values 2130968578 to 2130968590, so E[i] equals 2130968576 + i only for i
     * from 2 to 14. E[15] is 2130968592 because 2130968591 is skipped, and that skipped value
     * appears in m4 instead.
     */
    public static final int[] E = {
            16842839,
            16842926,
            2130968578,
            2130968579,
            2130968580,
            2130968581,
            2130968582,
            2130968583,
            2130968584,
            2130968585,
            2130968586,
            2130968587,
            2130968588,
            2130968589,
            2130968590,
            2130968592,
            2130968593,
            2130968594,
            2130968595,
            2130968596,
            2130968597,
            2130968598,
            2130968599,
            2130968600,
            2130968601,
            2130968602,
            2130968603,
            2130968604,
            2130968605,
            2130968606,
            2130968607,
            2130968608,
            2130968609,
            2130968610,
            2130968616,
            2130968623,
            2130968624,
            2130968625,
            2130968626,
            2130968648,
            2130968705,
            2130968724,
            2130968725,
            2130968726,
            2130968727,
            2130968728,
            2130968737,
            2130968738,
            2130968766,
            2130968777,
            2130968833,
            2130968834,
            2130968835,
            2130968837,
            2130968838,
            2130968839,
            2130968840,
            2130968865,
            2130968867,
            2130968889,
            2130968920,
            2130968969,
            2130968974,
            2130968975,
            2130968981,
            2130968986,
            2130969004,
            2130969005,
            2130969009,
            2130969010,
            2130969012,
            2130969152,
            2130969171,
            2130969313,
            2130969314,
            2130969315,
            2130969316,
            2130969319,
            2130969320,
            2130969321,
            2130969322,
            2130969323,
            2130969324,
            2130969325,
            2130969326,
            2130969327,
            2130969490,
            2130969491,
            2130969492,
            2130969514,
            2130969516,
            2130969542,
            2130969544,
            2130969545,
            2130969546,
            2130969571,
            2130969576,
            2130969578,
            2130969579,
            2130969625,
            2130969626,
            2130969684,
            2130969744,
            2130969746,
            2130969747,
            2130969748,
            2130969750,
            2130969751,
            2130969752,
            2130969753,
            2130969764,
            2130969765,
            2130969832,
            2130969833,
            2130969835,
            2130969836,
            2130969876,
            2130969891,
            2130969892,
            2130969893,
            2130969894,
            2130969895,
            2130969896,
            2130969897,
            2130969898,
            2130969899,
            2130969900,
    };
    /**
     * F has 27 entries. F[2] through F[6] run 2130968668 to 2130968672, then F[7] is 2130968674,
     * so adding one to an entry does not give the next entry past index 6.
     */
    public static final int[] F = {
            2130968646,
            2130968658,
            2130968668,
            2130968669,
            2130968670,
            2130968671,
            2130968672,
            2130968674,
            2130968675,
            2130968676,
            2130968677,
            2130968678,
            2130968679,
            2130968680,
            2130968681,
            2130968682,
            2130968683,
            2130968684,
            2130969154,
            2130969155,
            2130969230,
            2130969386,
            2130969390,
            2130969467,
            2130969469,
            2130969874,
            2130969875,
    };
    /**
     * G's single small value 16843065 sits at G[0], and the nine larger values follow, G[9] being
     * 2130969854.
     */
    public static final int[] G = {
            16843065,
            2130969143,
            2130969178,
            2130969183,
            2130969400,
            2130969597,
            2130969599,
            2130969844,
            2130969847,
            2130969854,
    };
    /**
     * H has 17 entries. H[3] through H[9] are the consecutive values 2130969063 to 2130969069, so
     * H[i] equals 2130969060 + i only within that span.
     */
    public static final int[] H = {
            2130968621,
            2130968666,
            2130969013,
            2130969063,
            2130969064,
            2130969065,
            2130969066,
            2130969067,
            2130969068,
            2130969069,
            2130969147,
            2130969395,
            2130969459,
            2130969482,
            2130969484,
            2130969485,
            2130969556,
    };
    public static final int[] I = {
            16843072,
            2130968895,
            2130969196,
            2130969583,
            2130969591,
    };
    /**
     * J and a5 share their first five entries, from 16843039 through 2130968691, then part: J[5]
     * is 2130968692 while a5[5] is 2130968922.
     */
    public static final int[] J = {
            16843039,
            16843040,
            16843840,
            2130968666,
            2130968691,
            2130968692,
            2130968693,
            2130968694,
            2130968695,
            2130968697,
            2130968698,
            2130968699,
            2130968700,
            2130969132,
            2130969333,
            2130969334,
            2130969335,
            2130969482,
            2130969484,
            2130969485,
            2130969489,
            2130969583,
            2130969591,
            2130969596,
    };
    public static final int[] h0 = {
            2130968630,
    };
    public static final int[] i0 = {
            2130969541,
            2130969594,
    };
    /**
     * j0 has 13 entries. It runs 2130968741 to 2130968743 then jumps to 2130968745, which B3[1]
     * holds. Of Z4's consecutive 2130968911 to 2130968917, j0 holds all but 2130968913 and
     * 2130968916, so j0[10] and Z4[3] are both 2130968914.
     */
    public static final int[] j0 = {
            16843071,
            16843072,
            2130968741,
            2130968742,
            2130968743,
            2130968745,
            2130968746,
            2130968747,
            2130968911,
            2130968912,
            2130968914,
            2130968915,
            2130968917,
    };
    /**
     * k0's 11 values are consecutive, so k0[i] equals 2130968749 + i for i from 0 to 10, and
     * k0[10] is 2130968759.
     */
    public static final int[] k0 = {
            2130968749,
            2130968750,
            2130968751,
            2130968752,
            2130968753,
            2130968754,
            2130968755,
            2130968756,
            2130968757,
            2130968758,
            2130968759,
    };
    public static final int[] m0 = {
            16843016,
            2130968763,
            2130968764,
            2130968765,
    };
    /**
     * n0 holds 42 entries, with its seven small values at indexes 0 to 6. n0[7], 2130968769, is
     * the first large one, and B3[2] holds it too.
     */
    public static final int[] n0 = {
            16842804,
            16842901,
            16842904,
            16842923,
            16843039,
            16843087,
            16843237,
            2130968769,
            2130968770,
            2130968774,
            2130968775,
            2130968778,
            2130968779,
            2130968780,
            2130968782,
            2130968783,
            2130968784,
            2130968785,
            2130968786,
            2130968787,
            2130968788,
            2130968793,
            2130968794,
            2130968795,
            2130968797,
            2130968813,
            2130968814,
            2130968815,
            2130968816,
            2130968817,
            2130968818,
            2130968819,
            2130969031,
            2130969144,
            2130969158,
            2130969163,
            2130969558,
            2130969583,
            2130969591,
            2130969602,
            2130969766,
            2130969781,
    };
    /**
     * c1 and b3 both contain 2130969580 and 2130969617, but at c1[4] and c1[6] against b3[2] and
     * b3[3].
     */
    public static final int[] c1 = {
            2130968768,
            2130968789,
            2130968790,
            2130968791,
            2130969580,
            2130969615,
            2130969617,
    };
    /**
     * d1 holds 2130969179, then 2130969181 and 2130969182, skipping 2130969180, which p2 holds at
     * p2[1].
     */
    public static final int[] d1 = {
            2130969179,
            2130969181,
            2130969182,
    };
    public static final int[] e1 = {
            2130968809,
            2130968812,
    };
    /**
     * h1[1], 2130969364, is D4's only value, so D4 is one entry of h1 standing alone.
     */
    public static final int[] h1 = {
            2130968810,
            2130969364,
            2130969581,
    };
    /**
     * l1 has 24 entries. l1[4] through l1[11] are the consecutive values 2130969047 to 2130969054,
     * and l1[12] jumps to 2130969062.
     */
    public static final int[] l1 = {
            2130968824,
            2130968825,
            2130968826,
            2130968918,
            2130969047,
            2130969048,
            2130969049,
            2130969050,
            2130969051,
            2130969052,
            2130969053,
            2130969054,
            2130969062,
            2130969126,
            2130969389,
            2130969565,
            2130969567,
            2130969658,
            2130969815,
            2130969817,
            2130969818,
            2130969825,
            2130969828,
            2130969831,
    };
    public static final int[] m1 = {
            2130969240,
            2130969241,
    };
    /**
     * n1 mixes three small values and two large ones. Its first, 16843173, is also e2[0] and
     * u4[2].
     */
    public static final int[] n1 = {
            16843173,
            16843551,
            16844359,
            2130968631,
            2130969226,
    };
    /**
     * o1 and C3 share their first two entries, 16843015 and 2130968729. o1[2], 2130968739, matches
     * C3[5], not C3[2].
     */
    public static final int[] o1 = {
            16843015,
            2130968729,
            2130968739,
            2130968740,
    };
    /**
     * p1 has 124 entries and shares long stretches with q1, s1 and m2, but the arrays part early.
     * p1 and s1 agree on indexes 0 to 12, then p1[13] is 16843551 while s1[13] is 16843189, and
     * every later shared value sits at a different index in the two.
     */
    public static final int[] p1 = {
            16842948,
            16842960,
            16842972,
            16842996,
            16842997,
            16842999,
            16843000,
            16843001,
            16843002,
            16843039,
            16843040,
            16843071,
            16843072,
            16843551,
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843701,
            16843702,
            16843770,
            16843840,
            2130968635,
            2130968638,
            2130968686,
            2130968687,
            2130968688,
            2130968761,
            2130968900,
            2130968901,
            2130968990,
            2130969095,
            2130969096,
            2130969097,
            2130969098,
            2130969099,
            2130969100,
            2130969101,
            2130969102,
            2130969103,
            2130969104,
            2130969105,
            2130969106,
            2130969107,
            2130969109,
            2130969110,
            2130969111,
            2130969112,
            2130969113,
            2130969134,
            2130969242,
            2130969243,
            2130969244,
            2130969245,
            2130969246,
            2130969247,
            2130969248,
            2130969249,
            2130969250,
            2130969251,
            2130969252,
            2130969253,
            2130969254,
            2130969255,
            2130969256,
            2130969257,
            2130969258,
            2130969259,
            2130969260,
            2130969261,
            2130969262,
            2130969263,
            2130969264,
            2130969265,
            2130969266,
            2130969267,
            2130969268,
            2130969269,
            2130969270,
            2130969271,
            2130969272,
            2130969273,
            2130969274,
            2130969275,
            2130969276,
            2130969277,
            2130969278,
            2130969279,
            2130969280,
            2130969281,
            2130969282,
            2130969283,
            2130969284,
            2130969285,
            2130969286,
            2130969287,
            2130969289,
            2130969290,
            2130969291,
            2130969292,
            2130969293,
            2130969294,
            2130969295,
            2130969296,
            2130969297,
            2130969300,
            2130969305,
            2130969450,
            2130969451,
            2130969498,
            2130969506,
            2130969512,
            2130969536,
            2130969537,
            2130969538,
            2130969857,
            2130969859,
            2130969861,
            2130969881,
    };
    /**
     * q1 has 115 entries and parts from p1 at index 1, where q1[1] is 16842965 and p1[1] is
     * 16842960, though both open with 16842948.
     */
    public static final int[] q1 = {
            16842948,
            16842965,
            16842966,
            16842967,
            16842968,
            16842969,
            16842972,
            16842996,
            16842997,
            16842998,
            16842999,
            16843000,
            16843001,
            16843002,
            16843039,
            16843040,
            16843071,
            16843072,
            16843699,
            16843700,
            16843701,
            16843702,
            16843840,
            16844091,
            16844092,
            2130968686,
            2130968687,
            2130968688,
            2130968761,
            2130968801,
            2130968802,
            2130968803,
            2130968804,
            2130968805,
            2130968897,
            2130968900,
            2130968901,
            2130969095,
            2130969096,
            2130969097,
            2130969098,
            2130969099,
            2130969100,
            2130969101,
            2130969102,
            2130969103,
            2130969104,
            2130969105,
            2130969106,
            2130969107,
            2130969109,
            2130969110,
            2130969111,
            2130969112,
            2130969113,
            2130969134,
            2130969234,
            2130969242,
            2130969243,
            2130969244,
            2130969245,
            2130969246,
            2130969247,
            2130969248,
            2130969249,
            2130969250,
            2130969251,
            2130969252,
            2130969253,
            2130969254,
            2130969255,
            2130969256,
            2130969257,
            2130969258,
            2130969259,
            2130969260,
            2130969261,
            2130969262,
            2130969263,
            2130969264,
            2130969265,
            2130969266,
            2130969267,
            2130969268,
            2130969269,
            2130969270,
            2130969271,
            2130969272,
            2130969273,
            2130969274,
            2130969275,
            2130969276,
            2130969277,
            2130969278,
            2130969279,
            2130969280,
            2130969281,
            2130969282,
            2130969283,
            2130969284,
            2130969285,
            2130969286,
            2130969287,
            2130969289,
            2130969290,
            2130969291,
            2130969292,
            2130969293,
            2130969294,
            2130969295,
            2130969296,
            2130969297,
            2130969300,
            2130969301,
            2130969305,
    };
    public static final int[] r1 = {
            2130968903,
            2130969511,
    };
    /**
     * s1 has 122 entries. In its run from 2130969242 upward it lacks 2130969260 and 2130969283,
     * which p1 holds, so positions past each gap shift by one against p1.
     */
    public static final int[] s1 = {
            16842948,
            16842960,
            16842972,
            16842996,
            16842997,
            16842999,
            16843000,
            16843001,
            16843002,
            16843039,
            16843040,
            16843071,
            16843072,
            16843189,
            16843190,
            16843551,
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843701,
            16843702,
            16843770,
            16843840,
            2130968635,
            2130968638,
            2130968686,
            2130968687,
            2130968688,
            2130968761,
            2130968896,
            2130968900,
            2130968901,
            2130968968,
            2130968990,
            2130969095,
            2130969096,
            2130969097,
            2130969098,
            2130969099,
            2130969100,
            2130969101,
            2130969102,
            2130969103,
            2130969104,
            2130969105,
            2130969106,
            2130969107,
            2130969109,
            2130969110,
            2130969111,
            2130969112,
            2130969113,
            2130969134,
            2130969242,
            2130969243,
            2130969244,
            2130969245,
            2130969246,
            2130969247,
            2130969248,
            2130969249,
            2130969250,
            2130969251,
            2130969252,
            2130969253,
            2130969254,
            2130969255,
            2130969256,
            2130969257,
            2130969258,
            2130969259,
            2130969261,
            2130969262,
            2130969263,
            2130969264,
            2130969265,
            2130969266,
            2130969267,
            2130969268,
            2130969269,
            2130969270,
            2130969271,
            2130969272,
            2130969273,
            2130969274,
            2130969275,
            2130969276,
            2130969277,
            2130969278,
            2130969279,
            2130969280,
            2130969281,
            2130969282,
            2130969284,
            2130969285,
            2130969286,
            2130969287,
            2130969289,
            2130969290,
            2130969291,
            2130969292,
            2130969293,
            2130969294,
            2130969295,
            2130969296,
            2130969297,
            2130969300,
            2130969305,
            2130969450,
            2130969451,
            2130969498,
            2130969506,
            2130969512,
            2130969538,
            2130969859,
            2130969861,
    };
    public static final int[] t1 = {
            2130969225,
            2130969656,
    };
    /**
     * u1 has seven entries. It opens with 16842931, b's only value, and keeps its other six above
     * 2,130,000,000.
     */
    public static final int[] u1 = {
            16842931,
            2130969237,
            2130969238,
            2130969239,
            2130969288,
            2130969298,
            2130969299,
    };
    /**
     * v1[1] through v1[6] run 2130968945 to 2130968950, then v1[7] is 2130968952. The skipped
     * 2130968951 is a[9].
     */
    public static final int[] v1 = {
            2130968645,
            2130968945,
            2130968946,
            2130968947,
            2130968948,
            2130968949,
            2130968950,
            2130968952,
            2130968953,
            2130968954,
            2130969397,
    };
    public static final int[] w1 = {
            2130968643,
            2130968644,
            2130968685,
            2130968832,
            2130968995,
            2130969131,
            2130969624,
            2130969787,
    };
    /**
     * x1 is a one-entry array holding 2130969013, so x1.length is 1 and x1[0] is its only readable
     * element.
     */
    public static final int[] x1 = {
            2130969013,
    };
    public static final int[] y1 = {
            2130968823,
            2130969013,
            2130969055,
            2130969056,
            2130969144,
            2130969602,
            2130969607,
    };
    public static final int[] z1 = {
            2130968689,
            2130968690,
    };
    /**
     * C1 has 17 entries, with one small value, 16842766, at C1[0], and the same value opens b3,
     * g5, l4 and S5.
     */
    public static final int[] C1 = {
            16842766,
            2130968666,
            2130968667,
            2130968704,
            2130969013,
            2130969031,
            2130969070,
            2130969071,
            2130969144,
            2130969156,
            2130969388,
            2130969532,
            2130969558,
            2130969583,
            2130969591,
            2130969602,
            2130969869,
    };
    /**
     * S1 is z1's first entry standing alone: S1[0] equals z1[0], 2130968689, and z1[1] is
     * 2130968690.
     */
    public static final int[] S1 = {
            2130968689,
    };
    public static final int[] U1 = {
            2130969213,
            2130969311,
    };
    /**
     * V1's seven values are consecutive, so V1[i] equals 2130969116 + i for i from 0 to 6.
     */
    public static final int[] V1 = {
            2130969116,
            2130969117,
            2130969118,
            2130969119,
            2130969120,
            2130969121,
            2130969122,
    };
    /**
     * W1 has five small values then five large. W1[6] through W1[8] are 2130969123 to 2130969125,
     * and the middle one is also D[17].
     */
    public static final int[] W1 = {
            16844082,
            16844083,
            16844095,
            16844143,
            16844144,
            2130969114,
            2130969123,
            2130969124,
            2130969125,
            2130969866,
    };
    public static final int[] X1 = {
            16843017,
            16843264,
            2130969128,
    };
    /**
     * c2 is b2 without its middle entry: c2[0] equals b2[0], 16842755, and c2[1] equals b2[2],
     * 16842961.
     */
    public static final int[] b2 = {
            16842755,
            16842960,
            16842961,
    };
    public static final int[] c2 = {
            16842755,
            16842961,
    };
    /**
     * All twelve of d2's values are small. d2 skips from 16843166 to 16843169, and d2[8] through
     * d2[11] run 16844048 to 16844051.
     */
    public static final int[] d2 = {
            16843165,
            16843166,
            16843169,
            16843170,
            16843171,
            16843172,
            16843265,
            16843275,
            16844048,
            16844049,
            16844050,
            16844051,
    };
    public static final int[] e2 = {
            16843173,
            16844052,
    };
    public static final int[] f2 = {
            2130968633,
            2130968701,
            2130968723,
            2130968919,
            2130968940,
            2130969172,
            2130969173,
            2130969174,
            2130969175,
            2130969480,
            2130969560,
            2130969561,
            2130969562,
            2130969883,
    };
    /**
     * g2 has eight entries and holds 2130969487, which J lacks, though J holds g2's other seven.
     */
    public static final int[] g2 = {
            2130969333,
            2130969334,
            2130969335,
            2130969482,
            2130969484,
            2130969485,
            2130969487,
            2130969489,
    };
    /**
     * t7 is h2 without its first entry for eleven places: t7[i] equals h2[i + 1] for i from 0 to
     * 10. Then t7[11] is 2130969857 while h2[12] is 2130968944.
     */
    public static final int[] h2 = {
            16843551,
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843770,
            16843840,
            2130968944,
            2130969130,
            2130969450,
            2130969452,
            2130969857,
            2130969859,
            2130969861,
    };
    /**
     * i2 and k2 both have 21 entries and agree on indexes 0 to 15. From index 16 they part: i2[16]
     * is 2130969885 and k2[16] is 2130969884, since i2 runs 2130969885 to 2130969889 and k2 runs
     * 2130969884 to 2130969888.
     */
    public static final int[] i2 = {
            16843551,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843770,
            16843840,
            2130968944,
            2130969130,
            2130969450,
            2130969452,
            2130969859,
            2130969861,
            2130969885,
            2130969886,
            2130969887,
            2130969888,
            2130969889,
    };
    public static final int[] j2 = {
            2130968944,
            2130968990,
            2130969130,
            2130969223,
            2130969452,
            2130969498,
            2130969500,
            2130969501,
            2130969502,
            2130969503,
            2130969618,
            2130969859,
    };
    public static final int[] k2 = {
            16843551,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843770,
            16843840,
            2130968944,
            2130969130,
            2130969450,
            2130969452,
            2130969859,
            2130969861,
            2130969884,
            2130969885,
            2130969886,
            2130969887,
            2130969888,
    };
    public static final int[] l2 = {
            2130969130,
            2130969452,
            2130969453,
            2130969454,
            2130969470,
            2130969472,
            2130969473,
            2130969863,
            2130969864,
            2130969865,
            2130969878,
            2130969879,
            2130969880,
    };
    /**
     * m2 has 76 entries. In its run from 2130969242 it goes from 2130969275 to 2130969277 without
     * 2130969276, which p1 holds, so m2 and p1 do not align index by index.
     */
    public static final int[] m2 = {
            16842948,
            16842996,
            16842997,
            16842999,
            16843000,
            16843001,
            16843002,
            16843701,
            16843702,
            2130968686,
            2130968687,
            2130968688,
            2130968761,
            2130968900,
            2130968901,
            2130969134,
            2130969242,
            2130969243,
            2130969244,
            2130969245,
            2130969246,
            2130969247,
            2130969248,
            2130969249,
            2130969250,
            2130969251,
            2130969252,
            2130969253,
            2130969254,
            2130969255,
            2130969256,
            2130969257,
            2130969258,
            2130969259,
            2130969260,
            2130969261,
            2130969262,
            2130969263,
            2130969264,
            2130969265,
            2130969266,
            2130969267,
            2130969268,
            2130969269,
            2130969270,
            2130969271,
            2130969272,
            2130969273,
            2130969274,
            2130969275,
            2130969277,
            2130969278,
            2130969279,
            2130969280,
            2130969281,
            2130969282,
            2130969283,
            2130969284,
            2130969285,
            2130969286,
            2130969287,
            2130969289,
            2130969290,
            2130969291,
            2130969292,
            2130969293,
            2130969294,
            2130969295,
            2130969296,
            2130969297,
            2130969300,
            2130969305,
            2130969387,
            2130969392,
            2130969399,
            2130969403,
    };
    public static final int[] n2 = {
            16842927,
            16842948,
            16843046,
            16843047,
            16843048,
            2130968979,
            2130968984,
            2130969393,
            2130969600,
    };
    public static final int[] o2 = {
            16842931,
            16842996,
            16842997,
            16843137,
    };
    public static final int[] p2 = {
            2130969176,
            2130969180,
            2130969853,
    };
    public static final int[] q2 = {
            16843436,
            16843437,
    };
    /**
     * r2 runs 2130968659 to 2130968662, then jumps to 2130968666 at r2[4].
     */
    public static final int[] r2 = {
            2130968659,
            2130968660,
            2130968661,
            2130968662,
            2130968666,
    };
    /**
     * x2's six values are consecutive from 2130969336, so x2[5] is 2130969341.
     */
    public static final int[] x2 = {
            2130969336,
            2130969337,
            2130969338,
            2130969339,
            2130969340,
            2130969341,
    };
    public static final int[] y2 = {
            16843296,
            16843916,
            2130969003,
            2130969610,
            2130969611,
            2130969612,
            2130969613,
    };
    /**
     * G2 has 22 entries. G2[1] through G2[4], 16843191 to 16843194, are q3's first four entries,
     * so q3[i] equals G2[i + 1] for i from 0 to 3.
     */
    public static final int[] G2 = {
            16842964,
            16843191,
            16843192,
            16843193,
            16843194,
            16843237,
            2130968666,
            2130968667,
            2130968928,
            2130969013,
            2130969157,
            2130969159,
            2130969160,
            2130969161,
            2130969164,
            2130969165,
            2130969558,
            2130969583,
            2130969591,
            2130969659,
            2130969660,
            2130969830,
    };
    public static final int[] b3 = {
            16842766,
            2130968767,
            2130969580,
            2130969617,
    };
    public static final int[] g3 = {
            16843277,
            2130968666,
            2130968955,
            2130968956,
            2130968957,
            2130968958,
            2130969466,
            2130969543,
            2130969901,
            2130969902,
            2130969903,
    };
    public static final int[] q3 = {
            16843191,
            16843192,
            16843193,
            16843194,
            2130969194,
            2130969206,
            2130969207,
            2130969214,
            2130969215,
            2130969220,
    };
    public static final int[] B3 = {
            16843237,
            2130968744,
            2130968769,
            2130968771,
            2130968772,
            2130968773,
            2130968774,
            2130969558,
            2130969583,
            2130969591,
            2130969650,
            2130969659,
            2130969660,
    };
    public static final int[] C3 = {
            16843015,
            2130968729,
            2130968731,
            2130968733,
            2130968734,
            2130968739,
            2130968760,
            2130968776,
            2130969034,
            2130969041,
            2130969871,
    };
    public static final int[] N3 = {
            2130969651,
            2130969652,
    };
    public static final int[] O3 = {
            2130968980,
            2130968982,
            2130968983,
            2130968985,
            2130969232,
    };
    public static final int[] P3 = {
            2130968739,
            2130969871,
    };
    public static final int[] S3 = {
            2130969583,
            2130969591,
    };
    public static final int[] V3 = {
            2130969791,
            2130969792,
            2130969793,
            2130969794,
            2130969848,
            2130969849,
            2130969850,
    };
    /**
     * W3 and a4 differ only in their first entry, 16843958 against 16842804. Both then hold
     * 16844159 and 2130969310.
     */
    public static final int[] W3 = {
            16843958,
            16844159,
            2130969310,
    };
    public static final int[] a4 = {
            16842804,
            16844159,
            2130969310,
    };
    public static final int[] e4 = {
            2130968666,
            2130968811,
            2130969224,
    };
    public static final int[] f4 = {
            2130969329,
            2130969331,
            2130969459,
            2130969668,
            2130969816,
    };
    /**
     * l4's first five values all appear in m4, but l4[5], 16843232, does not: m4 goes from
     * 16843231 to 16843233.
     */
    public static final int[] l4 = {
            16842766,
            16842960,
            16843156,
            16843230,
            16843231,
            16843232,
    };
    /**
     * m4 has 23 entries. m4[13], 2130968591, is the value E skips between E[14] and E[15].
     */
    public static final int[] m4 = {
            16842754,
            16842766,
            16842960,
            16843014,
            16843156,
            16843230,
            16843231,
            16843233,
            16843234,
            16843235,
            16843236,
            16843237,
            16843375,
            2130968591,
            2130968611,
            2130968613,
            2130968632,
            2130968904,
            2130969164,
            2130969165,
            2130969468,
            2130969598,
            2130969838,
    };
    /**
     * n4[1] through n4[6] are the consecutive values 16843052 to 16843057, and n4[0], 16842926,
     * equals E[1].
     */
    public static final int[] n4 = {
            16842926,
            16843052,
            16843053,
            16843054,
            16843055,
            16843056,
            16843057,
            2130969531,
            2130969661,
    };
    /**
     * o4's six values are consecutive from 2130969404, so o4[i] equals 2130969404 + i.
     */
    public static final int[] o4 = {
            2130969404,
            2130969405,
            2130969406,
            2130969407,
            2130969408,
            2130969409,
    };
    public static final int[] p4 = {
            2130968635,
            2130968638,
            2130968990,
            2130969449,
            2130969451,
            2130969498,
            2130969536,
            2130969537,
            2130969538,
            2130969859,
    };
    public static final int[] q4 = {
            2130969471,
            2130969474,
    };
    public static final int[] r4 = {
            2130968641,
            2130968941,
            2130969234,
            2130969410,
            2130969450,
            2130969603,
    };
    /**
     * s4[1], 2130969235, is also u7[5], so the two arrays share that one value at different
     * indexes.
     */
    public static final int[] s4 = {
            2130968959,
            2130969235,
    };
    public static final int[] t4 = {
            2130969718,
            2130969719,
            2130969720,
    };
    /**
     * u4 holds 2130969583 but not 2130969591, unlike the many arrays that carry both of them.
     */
    public static final int[] u4 = {
            16843093,
            16843097,
            16843173,
            2130969332,
            2130969583,
    };
    public static final int[] v4 = {
            2130968614,
            2130968666,
            2130969013,
            2130969192,
            2130969193,
            2130969198,
            2130969199,
            2130969203,
            2130969204,
            2130969205,
            2130969217,
            2130969218,
            2130969219,
            2130969220,
            2130969229,
            2130969394,
    };
    public static final int[] w4 = {
            2130969137,
            2130969201,
            2130969396,
            2130969482,
            2130969487,
            2130969489,
            2130969583,
            2130969591,
    };
    /**
     * x4 has 36 entries, with its four small values first, the first being 16842931, the same as
     * b[0].
     */
    public static final int[] x4 = {
            16842931,
            16842964,
            16842973,
            16843039,
            2130968707,
            2130968982,
            2130968983,
            2130969001,
            2130969013,
            2130969137,
            2130969193,
            2130969195,
            2130969197,
            2130969198,
            2130969199,
            2130969200,
            2130969205,
            2130969206,
            2130969207,
            2130969208,
            2130969209,
            2130969210,
            2130969211,
            2130969212,
            2130969216,
            2130969218,
            2130969220,
            2130969221,
            2130969394,
            2130969583,
            2130969591,
            2130969662,
            2130969663,
            2130969664,
            2130969665,
            2130969839,
    };
    public static final int[] y4 = {
            2130968808,
            2130969717,
    };
    /**
     * z4 has 19 entries. z4[11] through z4[15] run 2130969632 to 2130969636, and z4[16] through
     * z4[18] run 2130969840 to 2130969842.
     */
    public static final int[] z4 = {
            2130968647,
            2130968987,
            2130968988,
            2130968989,
            2130969309,
            2130969383,
            2130969391,
            2130969455,
            2130969464,
            2130969476,
            2130969559,
            2130969632,
            2130969633,
            2130969634,
            2130969635,
            2130969636,
            2130969840,
            2130969841,
            2130969842,
    };
    public static final int[] A4 = {
            16843126,
            16843465,
            2130969479,
    };
    public static final int[] B4 = {
            2130969647,
    };
    public static final int[] C4 = {
            16842972,
            16843551,
            2130969276,
            2130969450,
            2130969881,
    };
    public static final int[] D4 = {
            2130969364,
    };
    public static final int[] F4 = {
            2130969401,
            2130969873,
    };
    public static final int[] G4 = {
            2130969481,
            2130969488,
    };
    /**
     * H4[3] through H4[7] are the consecutive values 2130969072 to 2130969076, and H4[0],
     * 16842948, is y7's only value.
     */
    public static final int[] H4 = {
            16842948,
            16842987,
            16842993,
            2130969072,
            2130969073,
            2130969074,
            2130969075,
            2130969076,
            2130969236,
            2130969557,
            2130969623,
            2130969638,
    };
    public static final int[] J4 = {
            2130969186,
    };
    public static final int[] K4 = {
            2130968696,
    };
    public static final int[] M4 = {
            16842804,
            16843087,
            16843088,
            2130968666,
            2130968960,
            2130968962,
            2130969013,
            2130969127,
            2130969145,
            2130969459,
            2130969659,
            2130969660,
            2130969814,
    };
    /**
     * N4 has 29 entries and M4 has 13. Both open with 16842804, but N4[1] is 16842970 while M4[1]
     * is 16843087.
     */
    public static final int[] N4 = {
            16842804,
            16842970,
            16843039,
            16843087,
            16843088,
            16843296,
            16843364,
            2130968636,
            2130968637,
            2130968649,
            2130968656,
            2130968666,
            2130968813,
            2130968894,
            2130968961,
            2130969133,
            2130969137,
            2130969145,
            2130969166,
            2130969233,
            2130969539,
            2130969540,
            2130969568,
            2130969569,
            2130969570,
            2130969666,
            2130969675,
            2130969870,
            2130969882,
    };
    /**
     * O4 runs 2130968923 to 2130968927, skips 2130968928, which G2[8] holds, and resumes at O4[5]
     * with 2130968929.
     */
    public static final int[] O4 = {
            2130968923,
            2130968924,
            2130968925,
            2130968926,
            2130968927,
            2130968929,
            2130968930,
            2130968931,
            2130968932,
            2130968933,
    };
    /**
     * Z4[0] through Z4[6] are the consecutive values 2130968911 to 2130968917, so Z4[i] equals
     * 2130968911 + i for i from 0 to 6.
     */
    public static final int[] Z4 = {
            2130968911,
            2130968912,
            2130968913,
            2130968914,
            2130968915,
            2130968916,
            2130968917,
            2130969583,
            2130969591,
            2130969659,
            2130969660,
    };
    public static final int[] a5 = {
            16843039,
            16843040,
            16843840,
            2130968666,
            2130968691,
            2130968922,
            2130969583,
            2130969591,
    };
    /**
     * g5 has 30 entries. g5[10] through g5[12] run 2130969788 to 2130969790, and g5[29],
     * 2130969853, is also p2's last entry.
     */
    public static final int[] g5 = {
            16842766,
            16842788,
            16843078,
            16843486,
            16843487,
            2130969135,
            2130969136,
            2130969227,
            2130969228,
            2130969402,
            2130969788,
            2130969789,
            2130969790,
            2130969795,
            2130969796,
            2130969797,
            2130969801,
            2130969802,
            2130969803,
            2130969804,
            2130969805,
            2130969809,
            2130969810,
            2130969811,
            2130969844,
            2130969845,
            2130969846,
            2130969851,
            2130969852,
            2130969853,
    };
    public static final int[] h5 = {
            2130969620,
            2130969621,
            2130969622,
    };
    public static final int[] i5 = {
            16843039,
            2130968612,
            2130968639,
            2130968663,
            2130968666,
            2130968667,
            2130969013,
            2130969384,
            2130969583,
            2130969591,
    };
    /**
     * t5's last value, 2130969515, is also a[22] and r7[17].
     */
    public static final int[] t5 = {
            16842930,
            16843126,
            16843131,
            16843362,
            2130969515,
    };
    public static final int[] u5 = {
            16842960,
            2130968902,
    };
    /**
     * v5's contents match h exactly, in the same order. The two remain separate arrays, so a
     * change to one is not seen through the other.
     */
    public static final int[] v5 = {
            16843036,
            16843156,
            16843157,
            16843158,
            16843532,
            16843533,
    };
    public static final int[] w5 = {
            16843161,
    };
    public static final int[] x5 = {
            2130968963,
    };
    public static final int[] y5 = {
            16843044,
            16843045,
            16843074,
            2130969605,
            2130969631,
            2130969680,
            2130969681,
            2130969685,
            2130969798,
            2130969799,
            2130969800,
            2130969843,
            2130969855,
            2130969856,
    };
    public static final int[] z5 = {
            2130969871,
    };
    public static final int[] A5 = {
            16842754,
            16842994,
            16843087,
    };
    /**
     * B5 has 27 entries. B5[0] through B5[21] run 2130969688 to 2130969709, so B5[i] equals
     * 2130969688 + i only for i up to 21. Index 22 then holds 2130969711, and 2130969713 is also
     * skipped.
     */
    public static final int[] B5 = {
            2130969688,
            2130969689,
            2130969690,
            2130969691,
            2130969692,
            2130969693,
            2130969694,
            2130969695,
            2130969696,
            2130969697,
            2130969698,
            2130969699,
            2130969700,
            2130969701,
            2130969702,
            2130969703,
            2130969704,
            2130969705,
            2130969706,
            2130969707,
            2130969708,
            2130969709,
            2130969711,
            2130969712,
            2130969714,
            2130969715,
            2130969716,
    };
    /**
     * C5 has 16 entries and goes from 16842904 to 16842906, skipping 16842905. C5[12] through
     * C5[15] reappear in D.
     */
    public static final int[] C5 = {
            16842901,
            16842902,
            16842903,
            16842904,
            16842906,
            16842907,
            16843105,
            16843106,
            16843107,
            16843108,
            16843692,
            16844165,
            2130969115,
            2130969124,
            2130969721,
            2130969776,
    };
    /**
     * Q5 is a one-entry array, although R5 and P5 nearby are ints.
     */
    public static final int[] Q5 = {
            2130969771,
    };
    /**
     * S5 has 74 entries. S5[7] through S5[17] are the consecutive values 2130968712 to 2130968722,
     * so S5[i] equals 2130968705 + i only for i from 7 to 17.
     */
    public static final int[] S5 = {
            16842766,
            16842906,
            16843039,
            16843071,
            16843088,
            16843095,
            16843098,
            2130968712,
            2130968713,
            2130968714,
            2130968715,
            2130968716,
            2130968717,
            2130968718,
            2130968719,
            2130968720,
            2130968721,
            2130968722,
            2130968934,
            2130968935,
            2130968936,
            2130968937,
            2130968938,
            2130968939,
            2130968942,
            2130968943,
            2130969021,
            2130969022,
            2130969023,
            2130969024,
            2130969025,
            2130969026,
            2130969027,
            2130969028,
            2130969035,
            2130969036,
            2130969037,
            2130969038,
            2130969039,
            2130969040,
            2130969042,
            2130969043,
            2130969046,
            2130969139,
            2130969140,
            2130969141,
            2130969142,
            2130969148,
            2130969149,
            2130969150,
            2130969151,
            2130969493,
            2130969494,
            2130969495,
            2130969496,
            2130969497,
            2130969508,
            2130969509,
            2130969510,
            2130969528,
            2130969529,
            2130969530,
            2130969583,
            2130969591,
            2130969640,
            2130969641,
            2130969642,
            2130969643,
            2130969644,
            2130969645,
            2130969646,
            2130969672,
            2130969673,
            2130969674,
    };
    public static final int[] n7 = {
            16842804,
            2130969029,
            2130969030,
    };
    /**
     * r7 has 30 entries. r7[0], 16842927, is also n2[0], and r7[22] through r7[27] are the
     * consecutive values 2130969819 to 2130969824.
     */
    public static final int[] r7 = {
            16842927,
            16843072,
            2130968730,
            2130968821,
            2130968822,
            2130968905,
            2130968906,
            2130968907,
            2130968908,
            2130968909,
            2130968910,
            2130969328,
            2130969330,
            2130969385,
            2130969394,
            2130969457,
            2130969458,
            2130969515,
            2130969667,
            2130969669,
            2130969670,
            2130969815,
            2130969819,
            2130969820,
            2130969821,
            2130969822,
            2130969823,
            2130969824,
            2130969826,
            2130969827,
    };
    public static final int[] s7 = {
            16842804,
            16842904,
            16842965,
            16842998,
            16843071,
            16843072,
            16843087,
            2130968666,
            2130969601,
    };
    public static final int[] t7 = {
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843770,
            16843840,
            2130969857,
    };
    public static final int[] u7 = {
            16842960,
            2130968655,
            2130968898,
            2130968899,
            2130969007,
            2130969235,
            2130969447,
            2130969498,
            2130969639,
            2130969858,
            2130969860,
    };
    /**
     * v7[0], 2130968902, is also u5[1], and v7[1] through v7[4] run 2130969552 to 2130969555.
     */
    public static final int[] v7 = {
            2130968902,
            2130969552,
            2130969553,
            2130969554,
            2130969555,
    };
    public static final int[] w7 = {
            16842752,
            16842970,
            2130969483,
            2130969486,
            2130969786,
    };
    /**
     * x7's three values all appear in G2, at G2[0], G2[6] and G2[7], so x7 matches G2 in value but
     * not in position.
     */
    public static final int[] x7 = {
            16842964,
            2130968666,
            2130968667,
    };
    /**
     * y7's only value, 16842948, opens p1, q1, s1, m2 and H4, and is n2[1].
     */
    public static final int[] y7 = {
            16842948,
    };
    /**
     * z7 holds 16842960, then the consecutive values 16842994 and 16842995. The first of these two
     * is also g[0] and A5[1].
     */
    public static final int[] z7 = {
            16842960,
            16842994,
            16842995,
    };
}
