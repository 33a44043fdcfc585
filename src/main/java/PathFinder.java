final class PathFinder
{
	private int startX;
	private int startY;
	private int goalX;
	private int goalY;
	private int[][] openHeap;
	private int[][] closedList;
	private int[][] path;
	public static int searchId = 0;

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

		Actor actor1 = actor;
		PathFinder self = this;
		self.path = new int[0][];
		// A one-based binary min-heap ordered by total (field 5); slot 0 is an empty placeholder,
		// so a node at i has children at 2i and 2i+1.
		self.openHeap = new int[2][];

		int startHeuristic = self.heuristic(self.startX, self.startY);

		self.openHeap[0] = new int[0];
		self.openHeap[1] = new int[]{self.startX, self.startY, 0, startHeuristic, 0, startHeuristic, actor1.moveState};
		self.closedList = new int[0][];

		byte savedMoveState = actor1.moveState;

		while(self.openHeap.length > 1)
		{
			PathFinder self1 = self;
			// Moves the smallest node onto the end of the closed list; the node's index there is
			// what children store as parentIndex.
			self.closedList = resizeRows(self1.closedList, self1.closedList.length, 1);
			self1.closedList[self1.closedList.length - 1] = self1.openHeap[1];
			PathFinder self2 = self1;

			int last = self1.openHeap.length - 1;
			self2.openHeap[1] = self2.openHeap[last];
			self2.openHeap = resizeRows(self2.openHeap, last, -1);

			int heapSize = self2.openHeap.length - 1;
			int smallest;

			// Sift-down loop; a node whose only child is the left one is compared with that child.
			for(int index = 1; index << 1 <= heapSize; index = smallest)
			{
				int left;
				int right = (left = index << 1) + 1;
				smallest = right > heapSize || self2.openHeap[left][5] < self2.openHeap[right][5] ? left : right;

				if(self2.openHeap[index][5] <= self2.openHeap[smallest][5])
				{
					break;
				}

				int[] temp = self2.openHeap[index];
				self2.openHeap[index] = self2.openHeap[smallest];
				self2.openHeap[smallest] = temp;
			}

			int current = self.closedList.length - 1;

			if(self.closedList[current][0] == self.goalX && self.closedList[current][1] == self.goalY)
			{
				actor1.moveState = savedMoveState;
				System.out.println("\u6211\u627e\u5230\u4e86\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01");
				PathFinder self3 = self;
				self.path = resizeRows(self3.path, 0, 1);
				self3.path[self3.path.length - 1] = self3.closedList[self3.closedList.length - 1];

				// Follows parentIndex links back until the start node, the only node with cost 0,
				// is prepended to the path.
				while(self3.path[0][2] != 0)
				{
					self3.path = resizeRows(self3.path, 0, 1);
					self3.path[0] = self3.closedList[self3.path[1][4]];
				}

				self3.startX = self3.goalX;
				self3.startY = self3.goalY;
				break;
			}

			int node = current;
			PathFinder self3 = self;

			int x = self.closedList[node][0];
			int y;
			int upY;

			if((upY = (y = self3.closedList[node][1]) - 1) >= 0
					&& isWalkable(x, upY, x, y, self3.closedList[node][6])
					&& self3.relaxOpenNode(x, upY, node, searchId)
					&& self3.notInClosed(x, upY, searchId))
			{
				self3.addOpenNode(x, upY, node, searchId);
			}

			int downY;
			int downYCopy = downY = y + 1;
			MapRenderer.getInstance();

			if(downYCopy < MapRenderer.getBaseLayer().rows
					&& isWalkable(x, downY, x, y, self3.closedList[node][6])
					&& self3.relaxOpenNode(x, downY, node, searchId)
					&& self3.notInClosed(x, downY, searchId))
			{
				self3.addOpenNode(x, downY, node, searchId);
			}

			int leftX;

			if((leftX = x - 1) >= 0
					&& isWalkable(leftX, y, x, y, self3.closedList[node][6])
					&& self3.relaxOpenNode(leftX, y, node, searchId)
					&& self3.notInClosed(leftX, y, searchId))
			{
				self3.addOpenNode(leftX, y, node, searchId);
			}

			int rightX;
			int rightXCopy = rightX = x + 1;
			MapRenderer.getInstance();

			if(rightXCopy < MapRenderer.getBaseLayer().cols
					&& isWalkable(rightX, y, x, y, self3.closedList[node][6])
					&& self3.relaxOpenNode(rightX, y, node, searchId)
					&& self3.notInClosed(rightX, y, searchId))
			{
				self3.addOpenNode(rightX, y, node, searchId);
			}
		}

		self.openHeap = null;
		self.closedList = null;

		if(self.path.length == 0)
		{
			actor1.moveState = savedMoveState;
			System.out.println("\u6ca1\u627e\u5230\u4e86\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01");
			MainCanvas.heroList[0].hasPath = false;
		}

		return self.path;
	}

	private final boolean relaxOpenNode(int x, int y, int parentIndex, int moveState)
	{
		for(int i = openHeap.length - 1; i > 0; i--)
		{
			if(openHeap[i][0] == x && openHeap[i][1] == y && openHeap[i][6] == moveState)
			{
				int cost;

				// Only a lower cost replaces the parent, and because total then falls, sifting up
				// is enough to restore the heap order.
				if((cost = movementCost(x, y, parentIndex)) < openHeap[i][2])
				{
					openHeap[i][2] = cost;
					openHeap[i][4] = parentIndex;
					openHeap[i][5] = openHeap[i][2] + openHeap[i][3];
					siftUp(i);
				}

				// False means the cell is already open, so the caller must not add it again.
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
		// Every step here is orthogonal, so each one costs 10; the 14 applies only when both x and
		// y differ.
		return px - x != 0 && py - y != 0 ? parentCost + 14 : parentCost + 10;
	}

	private final int heuristic(int x, int y)
	{
		// Manhattan distance at 10 per cell, the same scale as a step. For example, 3 columns and
		// 2 rows from the goal gives 50.
		return Math.abs(goalX - x) * 10 + Math.abs(goalY - y) * 10;
	}

	/**
	 * Returns a new array with delta rows inserted at index (left null) when delta is positive, or
	 * -delta rows removed from index when it is negative.
	 */
	private static int[][] resizeRows(int[][] rows, int index, int delta)
	{
		int length = rows.length;
		int[][] source = rows;
		int[][] result = new int[length + delta][];
		System.arraycopy(source, 0, result, 0, index);

		if(delta > 0)
		{
			System.arraycopy(source, index, result, index + delta, length - index);
		}
		else
		{
			System.arraycopy(source, index - delta, result, index, length + delta - index);
		}

		return result;
	}
}
