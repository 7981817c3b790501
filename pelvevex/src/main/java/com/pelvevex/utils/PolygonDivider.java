package com.pelvevex.utils;

import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.util.Logging;

import java.util.ArrayList;

/**
 * Splits a polygon into triangles by ear cutting: edges holds the current outline, and each
 * triangle built on one of its edges shrinks the outline until no edge can take another triangle.
 */
public class PolygonDivider {
	private ArrayList edges = new ArrayList();
	private ArrayList points = new ArrayList();
	private ArrayList triangles = new ArrayList();

	private int pNum = 0;
	private int eNum = 0;
	// 内部所在的一侧：逆时针轮廓为左侧(1)，顺时针为右侧(-1)
	private int inside = 1;

	// 边
	public class Edge {
		public Node startP;
		public Node endP;
		public int index = 0;
		public int flag = 0;

		/**
		 * Direction-insensitive, so a→b equals b→a.
		 */
		public boolean equals(Edge edge) {
			if ((startP.equals(edge.startP) && endP.equals(edge.endP))
					|| (endP.equals(edge.startP) && startP.equals(edge.endP))) {
				return true;
			} else {
				return false;
			}
		}

		public Edge(Node startNode, Node endNode, int index) {
			startP = startNode;
			endP = endNode;
			this.index = index;
		}
	}

	// 三角形
	public class Triangle {
		public Node p1;
		public Node p2;
		public Node p3;

		public boolean equals(Triangle triangle) {

			// Order-independent key: indices 0, 1 and 2 give 0 + 3 = 3 in any order.
			float v1 = p1.index * p2.index * p3.index + p1.index + p2.index + p3.index;
			float v2 = triangle.p1.index * triangle.p2.index * triangle.p3.index + triangle.p1.index + triangle.p2.index + triangle.p3.index;

			if (v1 == v2) {
				return true;
			} else {
				return false;
			}
		}

		public Triangle(Node node1, Node node2, Node node3) {
			p1 = node1;
			p2 = node2;
			p3 = node3;
		}

	}

	// 点
	public class Node {
		/**
		 * x is longitude and y is latitude, both cut to float precision when read.
		 */
		public double x = 0;
		public double y = 0;
		/**
		 * Indices of the points currently joined to this one on the outline; it starts as its two
		 * ring neighbours.
		 */
		public ArrayList nextIndexs = new ArrayList();
		public int index = 0;

		public void addNextIndex(Integer next_index) {
			if (!nextIndexs.contains(next_index))
				nextIndexs.add(next_index);
		}

		public void removeNextIndex(Integer next_index) {
			nextIndexs.remove(next_index);
		}

		/**
		 * Equality is by index only; coordinates are not compared.
		 */
		public boolean equals(Node node) {
			if (this.index == node.index) {
				return true;
			} else {
				return false;
			}
		}

		public Node sub(Node node) {
			return new Node(this.x - node.x, this.y - node.y, this.index - node.index);
		}

		public Node(double px, double py, int pindex) {
			x = px;
			y = py;
			index = pindex;
		}
	}

	public PolygonDivider(Iterable<? extends LatLon> positions) {

		if (positions == null) {
			String message = Logging.getMessage("nullValue.PositionsListIsNull");
			Logging.logger().severe(message);
			throw new IllegalArgumentException(message);
		}
		int i = 0;
		for (LatLon position : positions) {

			points.add(new Node((float) position.getLongitude().getDegrees(), (float) position.getLatitude().getDegrees(), i));
			i++;
		}
		pNum = points.size();
		// Shoelace sum of the outline: negative when the points run clockwise.
		double sum = 0;
		for (i = 0; i < pNum; i++) {
			Node a = (Node) points.get(i), b = (Node) points.get((i + 1) % pNum);
			sum += a.x * b.y - b.x * a.y;
		}
		if (sum < 0)
			inside = -1;
		initEdges(points);

	}

	/**
	 * 初始化所有边
	 * @param points
	 */
	private void initEdges(ArrayList points) {
		int len = points.size();
		// Edge i joins point i to point i+1, and the last edge closes the ring back to point 0.
		for (int i = 0; i < len; i++) {
			Edge edge;
			if (i == len - 1) {
				((Node) points.get(i)).nextIndexs.add(((Node) points.get(i - 1)).index);
				((Node) points.get(i)).nextIndexs.add(((Node) points.get(0)).index);
				edge = new Edge(((Node) points.get(i)), ((Node) points.get(0)), i);
			} else {
				edge = new Edge(((Node) points.get(i)), ((Node) points.get(i + 1)), i);
				if (i == 0) {
					((Node) points.get(i)).nextIndexs.add(((Node) points.get(len - 1)).index);
				} else {
					((Node) points.get(i)).nextIndexs.add(((Node) points.get(i - 1)).index);
				}

				((Node) points.get(i)).nextIndexs.add(((Node) points.get(i + 1)).index);
			}
			edges.add(edge);
		}
		eNum = edges.size();
	}

	/**
	 * 遍历所有边，以每条边为基准构建三角形
	 */
	public ArrayList PolygonToTriangles() {
		// Empty input gives an empty list.
		if (edges == null || edges.size() < 1) {
			return triangles;
		}
		int eIndex = 0;

		while (edges != null && edges.size() > 0) {
			Triangle triangle = GetTriangle((Edge) edges.get(eIndex), eIndex);
			if (triangle == null) {
				eIndex++;
				if (eIndex > edges.size() - 1) {
					break;
				} else {
					continue;
				}
			}
			// After each triangle the outline has changed, so the search restarts from the first
			// edge. The loop ends when every remaining edge fails in a row or no edges remain.
			eIndex = 0;
			triangles.add(triangle);
		}

		return triangles;
	}

	/**
	 * 以当前边为基准构建三角形
	 * @param edge
	 * @return
	 */
	private Triangle GetTriangle(Edge edge, int edgeIndex) {

		ArrayList canBuildNodes = new ArrayList();
		Node node = null;
		int i = 0;

		// 首先，找出所有能跟此边构成三角形的点
		for (i = 0; i < pNum; i++) {
			if (this.isCanBuildTriangle(edge, (Node) points.get(i))) {
				// 满足条件的能构成三角形的点
				canBuildNodes.add(points.get(i));
			}
		}

		// 其次，选取第一个候选点，之后外接圆半径为正的候选点依次覆盖
		double radius = 0;
		int len = canBuildNodes.size();
		for (i = 0; i < len; i++) {
			double minRadius = 0;
			radius = getOutCircleRadius(edge.startP, edge.endP, (Node) (canBuildNodes.get(i)));
			if (i == 0 || minRadius < radius) {
				node = (Node) canBuildNodes.get(i);
			}
		}

		// 未找到。。。。。。
		if (node == null) {
			return null;
		}

		Triangle triangle = new Triangle(edge.startP, edge.endP, node);

		// Must run after the triangle is built, because it rewires the neighbour lists of
		// edge.startP, edge.endP and node.
		ManageEdge(edge, edgeIndex, node);

		return triangle;
	}

	/**
	 * 移除从多边形切除的边
	 * @param edge
	 */
	private void removeEdge(Edge edge) {
		// Matches either direction through Edge.equals.
		for (int i = 0; i < edges.size(); i++) {
			if (((Edge) edges.get(i)).equals(edge)) {
				edges.remove(i);
			}
		}
	}

	/**
	 * 三角形构建后，管理相关的边
	 * @param edge
	 * @param eIndex
	 * @param node
	 */
	private void ManageEdge(Edge edge, int eIndex, Node node) {

		// 两边所在的点是否能直接跟另一个点连接
		boolean startJoined = isContainIndex(edge.startP.nextIndexs, node.index);
		boolean endJoined = isContainIndex(edge.endP.nextIndexs, node.index);

		// 两条新增的边
		Edge ne1 = new Edge(edge.startP, node, eIndex);
		Edge ne2 = new Edge(node, edge.endP, eIndex);

		// 上面成功移除了两个点，同时产生的两条新的边，未找到合适的点，no operation
		if (startJoined && endJoined) {
			// Both sides are already on the outline, so this triangle closes a three-edge loop and
			// all three edges go.
			removeEdge(ne1);
			removeEdge(ne2);
			removeEdge(edge);
		} else if (startJoined && !endJoined) // 移除了node_b点
		{
			node.addNextIndex(edge.endP.index);
			node.removeNextIndex(edge.startP.index);
			edge.endP.addNextIndex(node.index);
			edge.endP.removeNextIndex(edge.startP.index);
			// startP drops off the outline; node→endP takes this slot and the existing node–startP
			// edge is removed.
			edges.set(eIndex, new Edge(node, edge.endP, edge.index));
			removeEdge(new Edge(node, edge.startP, edge.index));
		} else if (!startJoined && endJoined) // 移除了node_a点
		{
			edge.startP.addNextIndex(node.index);
			edge.startP.removeNextIndex(edge.endP.index);
			node.addNextIndex(edge.startP.index);
			node.removeNextIndex(edge.endP.index);
			// Mirror case: endP drops off the outline.
			edges.set(eIndex, new Edge(edge.startP, node, edge.index));
			removeEdge(new Edge(edge.endP, node, edge.index));
		} else // 都没有移除 --> 常规情况
		{
			edge.startP.addNextIndex(node.index);
			edge.startP.removeNextIndex(edge.endP.index);
			edge.endP.addNextIndex(node.index);
			edge.endP.removeNextIndex(edge.startP.index);
			node.addNextIndex(edge.startP.index);
			node.addNextIndex(edge.endP.index);
			// Regular case: the edge is replaced in place by two edges through node, so the
			// outline keeps its order.
			edges.set(eIndex, new Edge(edge.startP, node, edges.size()));
			edges.add(eIndex + 1, new Edge(node, edge.endP, edges.size()));
		}

	}

	/**
	 * 判断一个序列是否包含另一个dight
	 * @param nextIndexs
	 * @param index
	 * @return
	 */
	private boolean isContainIndex(ArrayList nextIndexs, int index) {
		if (nextIndexs == null) {
			return false;
		}
		int len = nextIndexs.size();
		int i;
		for (i = 0; i < len; i++) {
			if (((Integer) nextIndexs.get(i)).intValue() == index) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 计算三角形外接圆的半径
	 * @param p1
	 * @param p2
	 * @param p3
	 * @return
	 */
	private double getOutCircleRadius(Node p1, Node p2, Node p3) {
		double a, b, c;
		double area, temp;
		// Circumradius R = abc / (4·area), with the area from Heron's formula; a 3-4-5 triangle
		// gives 60 / 24 = 2.5. Collinear points would give area 0, but they never get here because
		// whichSide must return the inner side, never 0.
		a = Math.sqrt(((p2.y - p1.y) * (p2.y - p1.y) + (p2.x - p1.x) * (p2.x - p1.x)));
		b = Math.sqrt(((p3.y - p2.y) * (p3.y - p2.y) + (p3.x - p2.x) * (p3.x - p2.x)));
		c = Math.sqrt(((p1.y - p3.y) * (p1.y - p3.y) + (p1.x - p3.x) * (p1.x - p3.x)));
		temp = (a + b + c) / 2;
		area = Math.sqrt(temp * (temp - a) * (temp - b) * (temp - c));
		return (a * b * c) / (4 * area);

	}

	/**
	 * 判断以某条边能否能构造出三角形
	 * @param edge
	 * @param node
	 * @return
	 */
	private boolean isCanBuildTriangle(Edge edge, Node node) {

		// c在向量a，b上
		if (edge.endP.index == node.index || edge.startP.index == node.index)
			return false;

		// 是否与其他边相交, 采用计算面积的方法
		Edge ac = new Edge(edge.startP, node, eNum);
		Edge bc = new Edge(edge.endP, node, eNum);

		// 与任一边相交，则不行
		if (isEdgeIntersect(ac, edges) || isEdgeIntersect(bc, edges)) {
			return false;
		}

		// 在多边形外，即点不在内部所在的一侧
		int side = whichSide(node, edge.startP, edge.endP);
		// Only points on the inner side of startP→endP pass: for a counter-clockwise outline that
		// is the left, where start (0,0), end (1,0) and point (0,1) give 1; for a clockwise one the
		// right.
		if (side != inside)
			return false;

		// abc内存在其他顶点
		return !hasPointInTriangle(edge, node);
	}

	private boolean hasPointInTriangle(Edge edge, Node node) {
		Node p = null;
		for (int i = 0; i < pNum; i++) {
			p = (Node) points.get(i);
			if (!p.equals(edge.startP) && !p.equals(edge.endP) && !p.equals(node)) {
				if (isPointInTriangle(p, edge.startP, edge.endP, node)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 判断某条边是否与序列中的任一线段相交
	 * @param edge
	 * @param edgeList
	 * @return
	 */
	private boolean isEdgeIntersect(Edge edge, ArrayList edgeList) {
		int len = edgeList.size();
		for (int i = 0; i < len; i++) {
			if (isEdgeInterect(edge, (Edge) edgeList.get(i)))
				return true;
		}
		return false;
	}

	/**
	 * 线段是否相交
	 * @param edge1
	 * @param edge2
	 * @return
	 */
	private boolean isEdgeInterect(Edge edge1, Edge edge2) {
		return isEdgeInterect(edge1.startP, edge1.endP, edge2.startP, edge2.endP);
	}

	/**
	 * 通过面积判断两条线段是否相交
	 * @param a1
	 * @param a2
	 * @param b1
	 * @param b2
	 * @return
	 */
	private boolean isEdgeInterect(Node a1, Node a2, Node b1, Node b2) {
		// 存在相同的点
		if (a1.index == b1.index || a2.index == b1.index || a1.index == b2.index || a2.index == b2.index)
			return false;

		// a1a2是否在b1b2两侧，产生面积相反--> 相交
		// b1b2是否在a1a2两侧，产生面积相反--> 相交
		if (Area2(a1, a2, b1) * Area2(a1, a2, b2) < 0 && Area2(b1, b2, a1) * Area2(b1, b2, a2) < 0)
			return true;

		// Only a proper crossing counts; segments that share an endpoint, touch, or lie on one
		// line give false.
		return false;
	}

	/**
	 * 判断a点在bc的左侧还是右侧或者bc的延长线上，逆时针为左侧(1),顺时针为右侧(-1)
	 * @param a
	 * @param b
	 * @param c
	 * @return
	 */
	private int Area2(Node a, Node b, Node c) {
		// Twice the signed area of abc; only its sign is returned.
		double temp = a.x * b.y - a.y * b.x + b.x * c.y - b.y * c.x + c.x * a.y - c.y * a.x;
		if (temp > 0) {
			return 1;
		} else if (0 == temp) {
			return 0;
		}
		return -1;
	}

	/**
	 * 获取abc的面积
	 * @param a
	 * @param b
	 * @param c
	 * @return
	 */
	private double getArea(Node a, Node b, Node c) {
		// Twice the triangle area: (0,0), (1,0), (0,1) give 1. The factor cancels in
		// isPointInTriangle.
		return Math.abs((a.x - c.x) * (b.y - c.y) - (a.y - c.y) * (b.x - c.x));

	}

	/**
	 * 判断一个点是否在三角形的内部
	 * @param p
	 * @param a
	 * @param b
	 * @param c
	 * @return
	 */
	private boolean isPointInTriangle(Node p, Node a, Node b, Node c) {
		double s, s1, s2, s3;
		s = getArea(a, b, c);
		s1 = getArea(a, b, p);
		s2 = getArea(a, c, p);
		s3 = getArea(b, c, p);

		// Sum of the three sub-areas, equal to s up to rounding; a point on an edge also counts as
		// inside.
		if (Math.abs(s - (s1 + s2 + s3)) <= s * 1e-9) {
			return true;
		}
		return false;

	}

	/**
	 * 向量与线段的关系
	 * @param point
	 * @param lineStart
	 * @param lineEnd
	 * @return 1左侧，0线上, -1右侧
	 */
	private static int whichSide(Node point, Node lineStart, Node lineEnd) {
		double temp = (lineStart.y - lineEnd.y) * (point.x - lineEnd.x) - (point.y - lineEnd.y) * (lineStart.x - lineEnd.x);
		if (temp > 0) {
			return 1;
		} else if (temp == 0) {
			return 0;
		} else {
			return -1;
		}
	}
}
