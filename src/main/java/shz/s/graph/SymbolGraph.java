/*
 * Builds an undirected graph from rows of names and gives each distinct name an integer index in
 * first-seen order. It keeps lookups both from name to index and from index to name. Each row
 * links its first name to every later name in that row. The symbol table is completed before the
 * graph is created, so the vertex count is known when the graph is sized.
 */
package shz.s.graph;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>基于symbol input的graph。</p>
 * <p>符号名字映射至数字表示每个顶点。</p>
 */
public class SymbolGraph {

  /**
   * 符号名作为key，顶点索引为value。
   */
  private final Map<String, Integer> st = new HashMap<>();

  /**
   * 索引名字(整数)映射symbol name。
   */
  private final String[] keys;

  /**
   * 使用graph代表实体关系。
   */
  private final Graph g;

  private SymbolGraph(final List<String[]> list) {
    // 构建符号表：顶点名字(String)，索引(Integer)。
    list.forEach(a -> Arrays.stream(a).forEach(s -> {
      // The index equals the map size before the put, so rows [a,b] and [b,c] give a=0, b=1, c=2.
      if (!st.containsKey(s)) {
        // 索引递增。
        st.put(s, st.size());
      }
    }));
    // 构建逆向索引：顶点名字(String[])。
    keys = new String[st.size()];
    // Every index from 0 to size-1 occurs exactly once, so each slot of keys gets filled.
    st.keySet().forEach(s -> {
      keys[st.get(s)] = s;
    });
    // 构建图。
    g = Graph.of(st.size());
    // A one-name row adds a vertex but no edge, and an empty row throws on a[0].
    list.forEach(a -> {// a[0]为起始顶点。
      final int v = st.get(a[0]);
      for (int i = 1; i < a.length; i++) {
        g.addEdge(v, st.get(a[i]));
      }
    });
  }

  public static SymbolGraph of(final List<String[]> list) {
    return new SymbolGraph(list);
  }

  public final boolean contains(final String s) {
    return st.containsKey(s);
  }

  public final int index(final String s) {
    // Unboxing throws NullPointerException for an unknown name; call contains first.
    return st.get(s);
  }

  public final String name(final int v) {
    return keys[v];
  }

  public final Graph g() {
    return g;
  }
}
