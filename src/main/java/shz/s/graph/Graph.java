/*
 * Undirected graph over vertices 0 to v-1, stored as one adjacency bag per vertex, with every bag
 * created up front. Adding an edge records each endpoint in the other's bag and raises the edge
 * count. Degree, maximum degree, average degree, self-loop count and the text dump are all worked
 * out by walking those bags.
 */
package shz.s.graph;

import shz.s.bag.JLinkedBag;

/**
 * <p>无向图。</p>
 */
public class Graph {

  /**
   * 顶点数目。
   */
  private final int v;

  /**
   * 边的数目。
   */
  private int e;

  /**
   * 邻接表。
   */
  private final JLinkedBag[] adj;

  /**
   * Every vertex gets an empty bag at once, so adj(i) never returns null for 0 <= i < v.
   */
  private Graph(final int v) {
    this.v = v;
    adj = new JLinkedBag[v];
    for (int i = 0; i < v; i++) {
      adj[i] = JLinkedBag.of();
    }
  }

  public static Graph of(final int v) {
    return new Graph(v);
  }

  public final int v() {
    return v;
  }

  public final int e() {
    return e;
  }

  /**
   * Parallel edges are kept. A self-loop v==w puts w twice into the same bag, so it adds two to
   * that vertex's degree. An index outside 0..v-1 throws ArrayIndexOutOfBoundsException.
   */
  public final void addEdge(final int v, final int w) {
    adj[v].add(w);
    adj[w].add(v);
    e++;
  }

  /**
   * Returns the bag itself, so edges added later show up through it.
   */
  public final Iterable<Long> adj(final int v) {
    return adj[v];
  }

  /**
   * v的度数。
   */
  public final int degree(final int v) {
    int degree = 0;
    // The cost grows with the number of neighbours, since the bag is walked instead of a stored
    // size being read.
    for (final long w : adj[v]) {
      degree++;
    }
    return degree;
  }

  /**
   * 最大度数。
   */
  public final int maxDegree() {
    int max = 0;
    for (int v = 0; v < this.v; v++) {
      max = Math.max(max, degree(v));
    }
    return max;
  }

  /**
   * 平均度数。
   */
  public final double avgDegree() {
    // Each edge adds two to the total degree: 3 edges on 4 vertices give 6/4 = 1.5; with zero
    // vertices the result is 0.0/0, which is NaN.
    return 2.0 * e / v;
  }

  /**
   * 自环个数。
   */
  public final int numberOfSelfLoops() {
    int count = 0;
    for (int v = 0; v < this.v; v++) {
      for (final long w : adj[v]) {
        // The int vertex widens to long for this comparison.
        if (v == w) {
          count++;
        }
      }
    }
    // 每个自环被计算两次
    return count >>> 1;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder().append(v).append(" vertices, ").append(e).append(" edges\n");
    for (int v = 0; v < this.v; v++) {
      sb.append(v).append(": ");
      for (final long w : adj[v]) {
        sb.append(w).append(" ");
      }
      sb.append("\n");
    }
    return sb.toString();
  }
}
