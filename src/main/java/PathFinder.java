/**
 * Finds a route over the map grid with A* search and returns its nodes start first and goal last,
 * or an empty array when none exists. Open nodes sit in a binary min-heap keyed on total cost.
 * Each expanded node is appended to a closed list, whose indices serve as parent links. For each
 * of the four orthogonal neighbours, findPath tries relaxOpenNode, notInClosed and addOpenNode in
 * that order. The heap and closed list live only for one call and are nulled afterwards.
 */
final class PathFinder
{
	private int startX;
	private int startY;
	private int goalX;
	private int goalY;
	private int[][] openHeap;
	private int[][] closedList;
	private int[][] path;
	/**
	 * Move state stamped on every generated neighbour; the same cell in different move states
	 * counts as distinct nodes.
	 */
	public static int nextMoveState = 0;

	public PathFinder()
	{

	}

	// A* search; each node is {x, y, cost, heuristic, parentIndex, total, moveState}
	public final int[][] findPath(int startX, int startY, int goalX, int goalY, Actor actor)
	{
		this.startX = startX;
		this.startY = startY;
		this.goalX = goalX;
		this.goalY = goalY;

		this.path = new int[0][];
		// The heap is 1-based: slot 0 holds an empty placeholder, so the children of index i sit
		// at 2i and 2i+1 and its parent at i/2.
		this.openHeap = new int[2][];

		int startHeuristic = this.heuristic(this.startX, this.startY);

		this.openHeap[0] = new int[0];
		// The start node has cost 0 and parent 0. The path rebuild stops at the first node with
		// cost 0, which can only be this one, since every step adds at least 10.
		this.openHeap[1] = new int[]{this.startX, this.startY, 0, startHeuristic, 0, startHeuristic, actor.moveState};
		this.closedList = new int[0][];

		byte savedMoveState = actor.moveState;

		while(this.openHeap.length > 1)
		{
			// Pop the cheapest node: append the heap root to the closed list, move the last heap
			// row to the root, drop the last slot, then sift the moved row down.
			this.closedList = resizeRows(this.closedList, this.closedList.length, 1);
			this.closedList[this.closedList.length - 1] = this.openHeap[1];

			int last = this.openHeap.length - 1;
			this.openHeap[1] = this.openHeap[last];
			this.openHeap = resizeRows(this.openHeap, last, -1);

			int heapSize = this.openHeap.length - 1;
			int smallest;

			// Sift-down loop; a node whose only child is the left one is compared with that child.
			for(int index = 1; index << 1 <= heapSize; index = smallest)
			{
				int left;
				int right = (left = index << 1) + 1;
				// When the two children tie, the right child is picked.
				smallest = right > heapSize || this.openHeap[left][5] < this.openHeap[right][5] ? left : right;

				if(this.openHeap[index][5] <= this.openHeap[smallest][5])
				{
					break;
				}

				int[] temp = this.openHeap[index];
				this.openHeap[index] = this.openHeap[smallest];
				this.openHeap[smallest] = temp;
			}

			int current = this.closedList.length - 1;

			if(this.closedList[current][0] == this.goalX && this.closedList[current][1] == this.goalY)
			{
				actor.moveState = savedMoveState;
				System.out.println("\u6211\u627e\u5230\u4e86\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01");
				this.path = resizeRows(this.path, 0, 1);
				this.path[this.path.length - 1] = this.closedList[this.closedList.length - 1];

				// Walk parent indices back through the closed list, inserting each parent at the
				// front, until the start node is reached.
				while(this.path[0][2] != 0)
				{
					this.path = resizeRows(this.path, 0, 1);
					this.path[0] = this.closedList[this.path[1][4]];
				}

				this.startX = this.goalX;
				this.startY = this.goalY;
				break;
			}

			int node = current;

			int x = this.closedList[node][0];
			int y;
			int upY;

			// A neighbour is added only if it is in bounds and enterable from this node's move
			// state. It must also not be open already, where relaxOpenNode may lower the open
			// copy's cost instead, and not be closed.
			if((upY = (y = this.closedList[node][1]) - 1) >= 0
					&& isWalkable(x, upY, x, y, this.closedList[node][6])
					&& this.relaxOpenNode(x, upY, node, nextMoveState)
					&& this.notInClosed(x, upY, nextMoveState))
			{
				this.addOpenNode(x, upY, node, nextMoveState);
			}

			int downY;
			downY = y + 1;
			MapRenderer.getInstance();

			if(downY < MapRenderer.getBaseLayer().rows
					&& isWalkable(x, downY, x, y, this.closedList[node][6])
					&& this.relaxOpenNode(x, downY, node, nextMoveState)
					&& this.notInClosed(x, downY, nextMoveState))
			{
				this.addOpenNode(x, downY, node, nextMoveState);
			}

			int leftX;

			if((leftX = x - 1) >= 0
					&& isWalkable(leftX, y, x, y, this.closedList[node][6])
					&& this.relaxOpenNode(leftX, y, node, nextMoveState)
					&& this.notInClosed(leftX, y, nextMoveState))
			{
				this.addOpenNode(leftX, y, node, nextMoveState);
			}

			int rightX;
			rightX = x + 1;
			MapRenderer.getInstance();

			if(rightX < MapRenderer.getBaseLayer().cols
					&& isWalkable(rightX, y, x, y, this.closedList[node][6])
					&& this.relaxOpenNode(rightX, y, node, nextMoveState)
					&& this.notInClosed(rightX, y, nextMoveState))
			{
				this.addOpenNode(rightX, y, node, nextMoveState);
			}
		}

		this.openHeap = null;
		this.closedList = null;

		// An empty path means the heap ran dry without reaching the goal.
		if(this.path.length == 0)
		{
			actor.moveState = savedMoveState;
			System.out.println("\u6ca1\u627e\u5230\u4e86\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01");
			MainCanvas.heroList[0].hasPath = false;
		}

		return this.path;
	}

	/**
	 * Returns false when an open node with the same cell and move state exists, after re-parenting
	 * and sifting it up if the route through parentIndex is cheaper. Returns true when no such
	 * node is open.
	 */
	private final boolean relaxOpenNode(int x, int y, int parentIndex, int moveState)
	{
		for(int i = openHeap.length - 1; i > 0; i--)
		{
			if(openHeap[i][0] == x && openHeap[i][1] == y && openHeap[i][6] == moveState)
			{
				int cost;

				if((cost = movementCost(x, y, parentIndex)) < openHeap[i][2])
				{
					openHeap[i][2] = cost;
					openHeap[i][4] = parentIndex;
					openHeap[i][5] = openHeap[i][2] + openHeap[i][3];
					siftUp(i);
				}

				return false;
			}
		}

		return true;
	}

	private final boolean notInClosed(int x, int y, int moveState)
	{
		for(int i = closedList.length - 1; i >= 0; i--)
		{
			if(closedList[i][0] == x && closedList[i][1] == y && closedList[i][6] == moveState)
			{
				return false;
			}
		}

		return true;
	}

	private static boolean isWalkable(int x, int y, int fromX, int fromY, int moveState)
	{
		// canPathEnter takes the row first, so the arguments go in y, x order.
		return MapRenderer.getInstance().canPathEnter(y, x, moveState);
	}

	private final void addOpenNode(int x, int y, int parentIndex, int moveState)
	{
		openHeap = resizeRows(openHeap, openHeap.length, 1);
		int cost = movementCost(x, y, parentIndex);
		int heur = heuristic(x, y);
		openHeap[openHeap.length - 1] = new int[]{x, y, cost, heur, parentIndex, cost + heur, moveState};
		siftUp(openHeap.length - 1);
	}

	private final void siftUp(int index)
	{
		int parent;

		for(int current = index;
				current > 1 && openHeap[current][5] < openHeap[parent = current >> 1][5];
				current = parent)
		{
			int[] temp = openHeap[current];
			openHeap[current] = openHeap[parent];
			openHeap[parent] = temp;
		}
	}

	private final int movementCost(int x, int y, int parentIndex)
	{
		int px = closedList[parentIndex][0];
		int py = closedList[parentIndex][1];
		int parentCost = closedList[parentIndex][2];
		// Only orthogonal neighbours are generated, so one difference is always zero and each step
		// costs the parent's cost plus 10.
		return px - x != 0 && py - y != 0 ? parentCost + 14 : parentCost + 10;
	}

	private final int heuristic(int x, int y)
	{
		// Manhattan distance scaled by 10 to match the step cost; from (2,3) toward goal (5,1) it
		// gives 3*10 + 2*10 = 50.
		return Math.abs(goalX - x) * 10 + Math.abs(goalY - y) * 10;
	}

	/**
	 * Returns a copy with delta empty slots inserted at index when delta is positive, or with
	 * -delta rows removed at index when negative. For a 3-row array, resizeRows(rows, 2, -1) keeps
	 * rows 0 and 1.
	 */
	private static int[][] resizeRows(int[][] rows, int index, int delta)
	{
		int length = rows.length;
		int[][] result = new int[length + delta][];
		System.arraycopy(rows, 0, result, 0, index);

		if(delta > 0)
		{
			System.arraycopy(rows, index, result, index + delta, length - index);
		}
		else
		{
			System.arraycopy(rows, index - delta, result, index, length + delta - index);
		}

		return result;
	}
}
