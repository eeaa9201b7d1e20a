package basicElement.stitching;

import java.util.Arrays;

import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.ConjugateGradient;
import org.apache.commons.math3.linear.JacobiPreconditioner;
import org.apache.commons.math3.linear.RealLinearOperator;
import org.apache.commons.math3.linear.RealVector;

/**
 * Globally consistent registration of the tiles of a stitching mosaic.
 *
 * <p>Tiles are the nodes of a graph and seams are weighted edges, each carrying
 * a measured relative offset between two tiles on each axis. The two axes are
 * solved independently as weighted least-squares problems on the graph Laplacian
 * <pre>
 *     L p = b
 * </pre>
 * which minimise
 * <pre>
 *     sum over edges w_e * ((p[j]-p[i]) - delta_e)^2
 * </pre>
 * with delta_e the measured offset of edge e on that axis. Since the solution of
 * each connected component is only defined up to a constant shift, every
 * component is then anchored to the nominal positions.
 */
public class GlobalOffsetSolver {

    /** Lower bound on an edge weight, so no edge is ignored outright. */
    private static final double MIN_WEIGHT = 1e-3;
    /** Conjugate-gradient convergence tolerance. */
    private static final double CG_TOLERANCE = 1e-10;
    /** Maximum conjugate-gradient iterations. */
    private static final int CG_MAX_ITERATION = 10000;
    /** Number of tiles (graph nodes), indexed 0 .. tileCount-1. */
    private final int tileCount;
    /** Edge endpoints: seam <code>s</code> links tile <code>seamA[s]</code> to <code>seamB[s]</code>. */
    private final int[] seamA;
    private final int[] seamB;
    /** Measured offset of edge <code>s</code> from tile <code>seamA[s]</code> to <code>seamB[s]</code> on each axis. */
    private final double[] seamDeltaX;
    private final double[] seamDeltaY;
    /** Strength of edge <code>s</code> in the least squares (larger = trusted more). */
    private final double[] seamWeight;
    private int seamCount;

    /**
     * Creates an empty graph.
     * @param tileCount total number of tiles
     * @param maxSeamCount maximum number of seams that can be added
     */
    public GlobalOffsetSolver(final int tileCount, final int maxSeamCount) {
        this.tileCount = tileCount;
        seamA = new int[maxSeamCount];
        seamB = new int[maxSeamCount];
        seamDeltaX = new double[maxSeamCount];
        seamDeltaY = new double[maxSeamCount];
        seamWeight = new double[maxSeamCount];
    }

    /**
     * Adds an edge carrying its measured offset per axis and its weight
     * (clamped to at least {@link #MIN_WEIGHT}).
     */
    public void addSeam(final int tileA, final int tileB,
                        final double deltaX, final double deltaY, final double weight) {
        // There is no bounds check; adding more than maxSeamCount seams throws
        // ArrayIndexOutOfBoundsException.
        seamA[seamCount] = tileA;
        seamB[seamCount] = tileB;
        seamDeltaX[seamCount] = deltaX;
        seamDeltaY[seamCount] = deltaY;
        // A zero or negative weight becomes MIN_WEIGHT, which keeps every edge in the Laplacian
        // and the graph connectivity unchanged.
        seamWeight[seamCount] = Math.max(weight, MIN_WEIGHT);
        seamCount++;
    }

    public int getSeamCount() {
        return seamCount;
    }

    /**
     * Solves the least squares for each axis independently, then shifts every
     * connected component so that its mean position matches the mean of the
     * nominal positions of its tiles.
     *
     * @return the solved positions as <code>{x[], y[]}</code>, indexed by tile
     */
    public double[][] solve(final double[] nominalX, final double[] nominalY) {
        // Components come from the seams alone, so a tile without seams forms its own component
        // and is placed at its nominal position.
        final int[] component = computeComponents();
        final double[] x = solveAxis(seamDeltaX);
        final double[] y = solveAxis(seamDeltaY);
        anchorComponents(x, nominalX, component);
        anchorComponents(y, nominalY, component);
        return new double[][] { x, y };
    }

    /** Per-edge L2 residual <code>|(pB-pA) - delta|</code> of the pairwise observations. */
    public double[] seamResiduals(final double[] x, final double[] y) {
        final double[] res = new double[seamCount];
        for (int s = 0; s < seamCount; s++) {
            final double errorX = (x[seamB[s]] - x[seamA[s]]) - seamDeltaX[s];
            final double errorY = (y[seamB[s]] - y[seamA[s]]) - seamDeltaY[s];
            res[s] = Math.sqrt(errorX * errorX + errorY * errorY);
        }
        return res;
    }

    /**
     * Returns a copy of this graph with its single worst edge removed when that
     * edge's residual exceeds <code>maxResidual</code>. Returns <code>null</code>
     * when nothing deviates beyond the threshold or when removing it would empty
     * the graph.
     */
    public GlobalOffsetSolver withoutWorstOutlier(final double[] x, final double[] y, final double maxResidual) {
        final double[] residuals = seamResiduals(x, y);
        int worst = -1;
        // Only residuals strictly above maxResidual qualify; when several are equal, the first
        // edge found wins.
        double worstResidual = maxResidual;
        for (int s = 0; s < seamCount; s++) {
            if (residuals[s] > worstResidual) {
                worstResidual = residuals[s];
                worst = s;
            }
        }
        // Returns null when there is a single seam, even if it deviates, so the result always
        // keeps at least one edge.
        if (worst < 0 || seamCount <= 1) {
            return null;
        }
        // The copy keeps the clamped weights, and the original solver is left unchanged.
        final GlobalOffsetSolver kept = new GlobalOffsetSolver(tileCount, seamCount - 1);
        for (int s = 0; s < seamCount; s++) {
            if (s != worst) {
                kept.addSeam(seamA[s], seamB[s], seamDeltaX[s], seamDeltaY[s], seamWeight[s]);
            }
        }
        return kept;
    }

    /** Solves one axis by a conjugate-gradient Laplacian least squares. */
    private double[] solveAxis(final double[] delta) {
        // b[i] = sum of w*delta over edges entering i minus edges leaving i; for one edge A->B
        // with w=2 and delta=5, b[B]=10 and b[A]=-10.
        final double[] rightHandSide = new double[tileCount];
        for (int s = 0; s < seamCount; s++) {
            final double weighted = seamWeight[s] * delta[s];
            rightHandSide[seamB[s]] += weighted;
            rightHandSide[seamA[s]] -= weighted;
        }
        // Each diagonal entry equals the sum of the weights touching that tile, which is the
        // diagonal of L and is used as the Jacobi preconditioner.
        final double[] diagonal = new double[tileCount];
        for (int s = 0; s < seamCount; s++) {
            diagonal[seamA[s]] += seamWeight[s];
            diagonal[seamB[s]] += seamWeight[s];
        }
        // an edgeless node gets a unit diagonal
        for (int tile = 0; tile < tileCount; tile++) {
            if (diagonal[tile] == 0) {
                diagonal[tile] = 1.0;
            }
        }
        // L is singular because constant shifts are in its null space. CG still converges here
        // because each component's entries of b sum to zero. The `true` flag makes the solver
        // check that the operator is positive definite.
        final ConjugateGradient solver = new ConjugateGradient(CG_MAX_ITERATION, CG_TOLERANCE, true);
        final RealVector solution = solver.solve(new WeightedLaplacian(),
                new JacobiPreconditioner(diagonal, false), new ArrayRealVector(rightHandSide, false));
        return solution.toArray();
    }

    /** The weighted graph Laplacian L as a linear operator. */
    private class WeightedLaplacian extends RealLinearOperator {

        @Override
        public int getRowDimension() {
            return tileCount;
        }

        @Override
        public int getColumnDimension() {
            return tileCount;
        }

        @Override
        public RealVector operate(final RealVector in) {
            final double[] out = new double[tileCount];
            for (int s = 0; s < seamCount; s++) {
                // This computes L*in without building a matrix, at O(seamCount) cost per product,
                // and stays symmetric because each edge adds equal and opposite terms.
                final double flow = seamWeight[s] * (in.getEntry(seamB[s]) - in.getEntry(seamA[s]));
                out[seamB[s]] += flow;
                out[seamA[s]] -= flow;
            }
            return new ArrayRealVector(out, false);
        }
    }

    /**
     * Pins every connected component to the nominal coordinates on one axis by
     * adding a constant shift (the least-squares solution of a component is only
     * defined up to that shift).
     */
    private void anchorComponents(final double[] pos, final double[] nominal, final int[] component) {
        final int componentCount = countComponents(component);
        final double[] posSum = new double[componentCount];
        final double[] nominalSum = new double[componentCount];
        final int[] count = new int[componentCount];
        for (int tile = 0; tile < tileCount; tile++) {
            posSum[component[tile]] += pos[tile];
            nominalSum[component[tile]] += nominal[tile];
            count[component[tile]]++;
        }
        final double[] shift = new double[componentCount];
        for (int index = 0; index < componentCount; index++) {
            if (count[index] > 0) {
                // Matching the means: a component solved at {0, 10} with nominal positions {100,
                // 112} is shifted by (212-10)/2 = 101, giving {101, 111}.
                shift[index] = (nominalSum[index] - posSum[index]) / count[index];
            }
        }
        for (int tile = 0; tile < tileCount; tile++) {
            pos[tile] += shift[component[tile]];
        }
    }

    /** Connected components of the graph via union-find. */
    private int[] computeComponents() {
        final int[] parent = new int[tileCount];
        for (int tile = 0; tile < tileCount; tile++) {
            parent[tile] = tile;
        }
        for (int s = 0; s < seamCount; s++) {
            final int rootA = find(parent, seamA[s]);
            final int rootB = find(parent, seamB[s]);
            if (rootA != rootB) {
                // Roots are linked without ranking; find() halves the path to keep the trees
                // shallow.
                parent[rootA] = rootB;
            }
        }
        final int[] label = new int[tileCount];
        Arrays.fill(label, -1);
        final int[] component = new int[tileCount];
        int next = 0;
        for (int tile = 0; tile < tileCount; tile++) {
            final int root = find(parent, tile);
            // Labels are assigned in order of first appearance by tile index, so they are dense
            // from 0, which countComponents relies on.
            if (label[root] < 0) {
                label[root] = next++;
            }
            component[tile] = label[root];
        }
        return component;
    }

    private int countComponents(final int[] component) {
        int componentCount = 0;
        for (int tile = 0; tile < tileCount; tile++) {
            componentCount = Math.max(componentCount, component[tile] + 1);
        }
        return componentCount;
    }

    private static int find(final int[] parent, int index) {
        while (parent[index] != index) {
            // Path halving: each visited node is pointed at its grandparent, which flattens the
            // tree during lookups.
            parent[index] = parent[parent[index]];
            index = parent[index];
        }
        return index;
    }
}
