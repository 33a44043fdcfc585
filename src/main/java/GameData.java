/*
 * Loads the game's fixed tables from resource files into static arrays, and keeps the player's
 * inventory and stage progress as static state. loadAll must run first. Each catalogue lookup
 * scans a table for an id in column 0, and a string table is read as parallel to its data table,
 * so row i of one describes row i of the other. Item ids are sorted into categories by id / 1000
 * (4, 5, 6, 7 and 9), and the category picks both the catalogue table and the gained list. Gained
 * lists hold {id, count} rows and are null when empty.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class GameData {
	private static GameData instance = null;

	public GameData() {
	}

	/**
	 * Reads a big-endian row count and column count, then that many shorts in row-major order; a
	 * header of 2 and 3 gives a 2x3 table followed by six shorts. On an IOException the stack
	 * trace is printed and whatever was built is returned: null if the header failed, or a table
	 * with zeros in the cells not yet read.
	 */
	private static short[][] loadShortTable(String path) {
		short[][] ret = null;
		try {
			InputStream inputstream = GameData.class
					.getResourceAsStream(path);
			DataInputStream kStream = new DataInputStream(inputstream);
			short row = kStream.readShort();
			short col = kStream.readShort();
			ret = new short[row][col];
			for (int i = 0; i < row; i++)
				for (int j = 0; j < col; j++) {
					ret[i][j] = kStream.readShort();
				}
			kStream.close();

		} catch (IOException ioexception) {
			ioexception.printStackTrace();
		}
		return ret;
	}

	/**
	 * Same layout and error handling as loadShortTable, but each cell is a string read with
	 * readUTF, so each cell carries its own two-byte length prefix.
	 */
	private static String[][] loadStringTable(String path) {
		String[][] ret = null;
		try {
			InputStream inputstream = GameData.class
					.getResourceAsStream(path);
			DataInputStream kStream = new DataInputStream(inputstream);
			short row = kStream.readShort();
			short col = kStream.readShort();
			ret = new String[row][col];
			for (int i = 0; i < row; i++)
				for (int j = 0; j < col; j++) {
					ret[i][j] = kStream.readUTF();
				}
			kStream.close();

		} catch (IOException ioexception) {
			ioexception.printStackTrace();
		}
		return ret;
	}

	private static String[][] mapStrings = null;

	/**
	 * Scans every row with no break, so when several rows share the id the last one wins; null
	 * when none match. Column 0 must parse as an int, and the returned array is the table row
	 * itself, so writing into it changes the table.
	 */
	public static String[] getMapStrings(int mapId) {
		String[] str = null;
		for (int i = 0; i < mapStrings.length; i++) {
			if (Integer.parseInt(mapStrings[i][0]) == mapId)
				str = mapStrings[i];
		}
		return str;
	}

	/**
	 * Fills every catalogue table and then seeds stageData. Must run before any lookup here,
	 * because the lookups read these fields without null checks.
	 */
	public static void loadAll() {
		mapStrings = loadStringTable("/roledata/mapIms.dat");
		storyStrings = loadStringTable("/roledata/juqingIms.dat");

		heroStrings = loadStringTable("/roledata/xiayiString.dat");
		heroData = loadShortTable("/roledata/xiayiData.dat");

		closeStrings = loadStringTable("/roledata/closeString.dat");
		closeData = loadShortTable("/roledata/closeData.dat");

		levelData = loadShortTable("/roledata/lv.dat");
		roleProData = loadShortTable("/roledata/rolePro.dat");

		skillData = loadShortTable("/roledata/skillData.dat");
		skillStrings = loadStringTable("/roledata/skillString.dat");

		weaponData = loadShortTable("/roledata/zhuwuqiData.dat");
		weaponStrings = loadStringTable("/roledata/zhuwuqiString.dat");

		armorData = loadShortTable("/roledata/fuwuqiData.dat");
		// 合成材料
		craftMaterialData = loadShortTable("/roledata/hechengcailiaoData.dat");
		craftRecipeData = loadShortTable("/roledata/hechengfaqiData.dat");
		armorStrings = loadStringTable("/roledata/fuwuqString.dat");

		ultimateData = loadShortTable("/roledata/bishaData.dat");

		itemData = loadShortTable("/roledata/daojuData.dat");
		itemStrings = loadStringTable("/roledata/daojuString.dat");

		dropData = loadShortTable("/roledata/diaobao.dat");

		// Each seed starts with state 0; addStage groups by id / 100, so these five land in groups
		// 15, 24, 33, 45 and 51.
		addStage(1501);
		addStage(2401);
		addStage(3301);
		addStage(4501);
		addStage(5101);

	}

	private static String[][] storyStrings = null;

	/**
	 * Scanning runs over every row, so the last row whose flag index matches and whose progress
	 * threshold is met is returned. Sort rows by ascending threshold so the highest unlocked entry
	 * wins.
	 */
	public static String[] getStoryStrings(int flagIndex, int progress) {
		String[] result = null;
		for (int i = 0; i < storyStrings.length; i++) {
			// Column 0 is the flag index and column 1 the threshold, both parsed for each row; the
			// result is a new two-element array of columns 2 and 3.
			if (flagIndex == Integer.parseInt(storyStrings[i][0])
					&& progress >= Integer.parseInt(storyStrings[i][1]))
				result = new String[] { storyStrings[i][2], storyStrings[i][3] };
		}
		return result;
	}

	private static String[][] heroStrings = null;
	public static short[][] heroData = null;

	/**
	 * Returns the first row whose column 0 equals heroID, or null when none does.
	 */
	public static short[] getHeroData(int heroID) {
		short[] herod = null;
		for (int i = 0; i < heroData.length; i++) {
			if (heroData[i][0] == heroID) {
				herod = heroData[i];
				break;
			}
		}
		return herod;

	}

	/**
	 * Returns the heroStrings row at the same index as the hero's heroData row, which relies on
	 * both tables having the same order. An unknown id leaves index at 0, so it yields the first
	 * hero's strings rather than null.
	 */
	public static String[] getHeroStrings(int heroID) {
		int index = 0;
		for (int i = 0; i < heroData.length; i++) {
			if (heroData[i][0] == heroID) {
				index = i;
				break;
			}
		}
		return heroStrings[index];
	}

	/**
	 * Rows of {stage id, completed flag}; completeStage sets column 1 to 1, and addStage keeps
	 * rows of the same id / 100 group next to each other.
	 */
	public static short[][] stageData = null;

	/**
	 * An unknown stage id is treated as index 0. Stage ids encode a limit in the hundreds digit
	 * and a counter in the units digit. For 2401, limit=4 and counter=1, so 2402 is unlocked next.
	 * For 2404, limit equals counter and nothing follows.
	 */
	public static void completeStage(int stageID) {
		int stageIndex = 0;
		for (int i = 0; i < stageData.length; i++) {
			if (stageID == stageData[i][0])
				stageIndex = i;
		}
		// A stage already marked done returns here, so completing it again never adds its
		// successor a second time.
		if (stageData[stageIndex][1] == 1)
			return;
		int limit = stageID / 100 % 10;
		int counter = stageID % 10;
		if (limit > counter) {
			addStage(stageID + 1);
		}
		stageData[stageIndex][1] = 1;
	}

	/**
	 * Inserts the new row just after the last row of the same group (id / 100), or at the end when
	 * the group is new. With rows 1501, 2401, 3301, adding 2402 finds 2401 at index 1 and inserts
	 * at 2, giving 1501, 2401, 2402, 3301.
	 */
	private static void addStage(int newStage) {
		if (stageData == null) {
			stageData = new short[1][2];
			stageData[0][0] = (short) newStage;
			stageData[0][1] = 0;
		} else {
			int insertIndex = stageData.length;
			int group = newStage / 100;
			short[] newRow = new short[] { (short) newStage, 0 };
			for (int i = stageData.length - 1; i >= 0; i--) {
				if (stageData[i][0] / 100 == group) {
					insertIndex = i + 1;
					break;
				}
			}
			stageData = DrawUtil.insertAt(stageData, (short) insertIndex, newRow);
		}
	}

	public static short[][] skillData = null;

	public static short[][] roleProData = null;

	public static int money = 0;

	public static short[][] levelData = null;

	private static String[][] skillStrings = null;

	private static short[][] weaponData;

	private static String[][] weaponStrings;

	public static short[][] armorData;

	private static String[][] armorStrings;

	public static short[][] craftMaterialData;
	public static short[][] craftRecipeData;

	private static short[][] closeData;

	private static String[][] closeStrings;

	private static short[][] itemData;
	private static String[][] itemStrings;

	/**
	 * Gained lists: each row is {id, count}, a null field means the list is empty, and
	 * getGainedList picks one by id / 1000.
	 */
	public static short[][] gainedProps;
	public static short[][] gainedTools;

	static short[][] gainedWeapons;

	/**
	 * Holds one row per piece; column 1 comes from the caller or from column 2 of the armor's
	 * catalogue row.
	 */
	public static short[][] gainedArmor;
	public static short[][] gainedItems;

	public static short[][] dropData;

	private static short[][] ultimateData;

	/**
	 * Creates the instance on the first call; every field is static, so the instance holds no
	 * state of its own.
	 */
	public static GameData getInstance() {
		if (instance == null) {
			instance = new GameData();
		}
		return instance;
	}

	/**
	 * Nulls four gained lists; gainedWeapons is left as it is.
	 */
	public static void clearGained() {
		gainedProps = null;
		gainedTools = null;
		gainedArmor = null;
		gainedItems = null;

	}

	/**
	 * Picks the table by id / 1000: 4 and 9 share itemData, 5 is weapons, 6 armor and 7 closeData.
	 * For id 5012 the weapon table is scanned, and the weaponStrings row at the matching index is
	 * returned. Any other category, or an id missing from its table, gives null.
	 */
	public static String[] getItemStrings(int itemId) {

		String result[] = null;
		switch (itemId / 1000) {
		case 4:
		case 9:
			for (int i = 0; i < itemData.length; i++) {
				if (itemData[i][0] == itemId) {
					result = itemStrings[i];
					break;
				}
			}
			break;
		case 5:
			for (int i = 0; i < weaponData.length; i++) {
				if (weaponData[i][0] == itemId) {
					result = weaponStrings[i];
					break;
				}
			}
			break;
		case 6:
			for (int i = 0; i < armorData.length; i++) {
				if (armorData[i][0] == itemId) {
					result = armorStrings[i];
					break;
				}
			}
			break;
		case 7:
			for (int i = 0; i < closeData.length; i++) {
				if (closeData[i][0] == itemId) {
					result = closeStrings[i];
					break;
				}
			}
			break;
		}
		return result;
	}

	/**
	 * Same category dispatch as getItemStrings, but returns the catalogue row itself, so changes
	 * to it alter the table.
	 */
	public static short[] getItemData(short itemId) {

		short result[] = null;
		switch (itemId / 1000) {
		case 4:
		case 9:
			for (int i = 0; i < itemData.length; i++) {
				if (itemData[i][0] == itemId) {
					result = itemData[i];
					break;
				}
			}
			break;
		case 5:
			for (int i = 0; i < weaponData.length; i++) {
				if (weaponData[i][0] == itemId) {
					result = weaponData[i];
					break;
				}
			}
			break;
		case 6:
			for (int i = 0; i < armorData.length; i++) {
				if (armorData[i][0] == itemId) {
					result = armorData[i];
					break;
				}
			}
			break;
		case 7:
			for (int i = 0; i < closeData.length; i++) {
				if (closeData[i][0] == itemId) {
					result = closeData[i];
					break;
				}
			}
			break;
		}
		return result;
	}

	/**
	 * Maps id / 1000 to a gained list: 4 props, 9 tools, 5 weapons, 6 armor, 7 items; other
	 * categories and empty lists both give null.
	 */
	private static short[][] getGainedList(short itemId) {
		short[][] item = null;
		switch (itemId / 1000) {
		case 4:
			item = gainedProps;
			break;
		case 9:
			item = gainedTools;
			break;
		case 5:
			item = gainedWeapons;
			break;
		case 6:
			item = gainedArmor;
			break;
		case 7:
			item = gainedItems;
			break;

		}

		return item;
	}

	/**
	 * Armor does not stack, so an amount of 3 for a 6xxx id adds three separate rows. Each is
	 * added with -1, so addGainedArmor fills column 1 from the armor's catalogue row.
	 */
	public static void addGained(short itemId, short amount) {
		String aa;
		switch (itemId / 1000) {
		case 4:
			addGainedProp(itemId, amount);
			break;
		case 9:
			addGainedTool(itemId, amount);
			break;
		case 5:
			addGainedWeapon(itemId, amount);
			break;
		case 6:
			for (int i = 0; i < amount; i++) {
				addGainedArmor(itemId, (short) -1);
			}
			break;
		case 7:
			addGainedItem(itemId, amount);
			break;

		}
		for (int i = 0; i < getGainedList(itemId).length; i++) {
			aa = new StringBuffer().append("*").append(
					getGainedList(itemId)[i][0]).append("--").append(
					getGainedList(itemId)[i][1]).toString();
		}
	}

	/**
	 * An existing row gains the amount and is capped at 99, so 95 plus 10 becomes 99; a new id is
	 * appended as {id, amount}. Only the merge path caps, so a first add of 150 stores 150. The
	 * sum is narrowed back to short by the compound assignment.
	 */
	private static void addGainedWeapon(short weaponId, short amount) {
		boolean flag = false;
		if (gainedWeapons == null) {
			gainedWeapons = new short[1][2];
			gainedWeapons[0][0] = weaponId;
			gainedWeapons[0][1] = amount;
			return;
		} else {
			for (int i = 0; i < gainedWeapons.length; i++) {
				if (gainedWeapons[i][0] == weaponId) {
					gainedWeapons[i][1] += amount;
					if (gainedWeapons[i][1] > 99)
						gainedWeapons[i][1] = 99;
					flag = true;
					break;
				}
			}
		}
		if (!flag) {
			// resizeArray is called with the current length and 1, and the last slot is then
			// filled with the new row.
			gainedWeapons = DrawUtil.resizeArray(gainedWeapons,
					gainedWeapons.length, 1);
			gainedWeapons[gainedWeapons.length - 1] = new short[] { weaponId,
					amount };
		}
	}

	/**
	 * Never merges: each call appends a new row, even for an id already held. A number of -1 is
	 * replaced by column 2 of the armor's catalogue row, looked up through getItemData.
	 */
	public static void addGainedArmor(short armorID, short number) {
		if (number == -1) {
			short[] armorInfo = getItemData(armorID);
			number = armorInfo[2];
		}
		if (gainedArmor == null) {
			gainedArmor = new short[1][2];
			gainedArmor[0][0] = armorID;
			gainedArmor[0][1] = number;
			return;
		}
		gainedArmor = DrawUtil
				.resizeArray(gainedArmor, gainedArmor.length, +1);
		gainedArmor[gainedArmor.length - 1] = new short[] { armorID, number };
	}

	/**
	 * Same stacking and 99 cap as addGainedWeapon, on the items list; id 0 is ignored.
	 */
	public static void addGainedItem(short clothId, short amount) {
		if (clothId == 0)
			return;
		boolean flag = false;
		if (gainedItems == null) {
			gainedItems = new short[1][2];
			gainedItems[0][0] = clothId;
			gainedItems[0][1] = amount;
			return;
		} else {
			for (int i = 0; i < gainedItems.length; i++) {
				if (gainedItems[i][0] == clothId) {
					gainedItems[i][1] += amount;
					if (gainedItems[i][1] > 99)
						gainedItems[i][1] = 99;
					flag = true;
					break;
				}
			}
		}
		if (!flag) {
			gainedItems = DrawUtil.resizeArray(gainedItems,
					gainedItems.length, 1);
			gainedItems[gainedItems.length - 1] = new short[] { clothId, amount };
		}
	}

	/**
	 * Same stacking and 99 cap as addGainedWeapon, on the tools list.
	 */
	private static void addGainedTool(short toolID, short num) {
		boolean flag = false;
		if (gainedTools == null) {
			gainedTools = new short[1][2];
			gainedTools[0][0] = toolID;
			gainedTools[0][1] = num;
			return;
		} else {
			for (int i = 0; i < gainedTools.length; i++) {
				if (gainedTools[i][0] == toolID) {
					gainedTools[i][1] += num;
					if (gainedTools[i][1] > 99)
						gainedTools[i][1] = 99;
					flag = true;
					break;
				}
			}
		}
		if (!flag) {
			gainedTools = DrawUtil.resizeArray(gainedTools, gainedTools.length,
					1);
			gainedTools[gainedTools.length - 1] = new short[] { toolID, num };
		}

	}

	/**
	 * Same stacking and 99 cap as addGainedWeapon, on the props list.
	 */
	private static void addGainedProp(short propId, short amount) {
		boolean flag = false;
		if (gainedProps == null) {
			gainedProps = new short[1][2];
			gainedProps[0][0] = propId;

			gainedProps[0][1] = amount;

			return;
		} else {
			for (int i = 0; i < gainedProps.length; i++) {
				if (gainedProps[i][0] == propId) {

					gainedProps[i][1] += amount;
					if (gainedProps[i][1] > 99)
						gainedProps[i][1] = 99;
					flag = true;
					break;
				}
			}
		}
		if (!flag) {
			gainedProps = DrawUtil.resizeArray(gainedProps,
					gainedProps.length, 1);
			gainedProps[gainedProps.length - 1] = new short[] { propId, amount };
		}
	}

	// 删除材料，参数：材料编号，删除个数
	public final void removeGained(short itemId, short amount) {
		// Category 6 has no case here, because armor is removed by position through
		// trimGainedArmor. This is an instance method, so it needs an instance such as the one
		// from getInstance().
		switch (itemId / 1000) {
		case 4:
			removeGainedProp(itemId, amount);
			break;
		case 5:
			removeGainedWeapon(itemId, amount);
			break;

		case 7:
			removeGainedItem(itemId, amount);
			break;
		case 9:
			removeGainedTool(itemId, amount);
			break;
		}
	}

	// 删除副武器
	public static void trimGainedArmor(short index) {
		// Removes by row position rather than id, since armor rows are never merged; the list
		// becomes null once its last row is gone.
		gainedArmor = DrawUtil.resizeArray(gainedArmor, index, -1);
		if (gainedArmor.length == 0) {
			gainedArmor = null;
		}

	}

	// 删除装备
	public static void removeGainedItem(short clothId, short amount) {
		// Subtracts from the first row with the id, and drops that row only when its count falls
		// to 0 or below: 5 minus 2 leaves 3, while 5 minus 7 removes the row. An id that is not
		// held leaves the list unchanged, and an emptied list goes back to null.
		int index = -1;
		for (int i = 0; i < gainedItems.length; i++) {
			if (gainedItems[i][0] == clothId) {
				gainedItems[i][1] -= amount;
				if (gainedItems[i][1] <= 0) {
					index = i;
				}
				break;
			}
		}
		if (index == -1)
			return;
		gainedItems = DrawUtil.resizeArray(gainedItems, index, -1);
		if (gainedItems.length == 0) {
			gainedItems = null;
		}

	}

	/**
	 * Same subtract-and-drop rules as removeGainedItem, on the weapons list.
	 */
	private static void removeGainedWeapon(short weaponId, short amount) {
		int index = -1;
		for (int i = 0; i < gainedWeapons.length; i++) {
			if (gainedWeapons[i][0] == weaponId) {
				gainedWeapons[i][1] -= amount;
				if (gainedWeapons[i][1] <= 0) {
					index = i;
				}
				break;
			}
		}
		if (index == -1)
			return;
		gainedWeapons = DrawUtil.resizeArray(gainedWeapons, index, -1);
		if (gainedWeapons.length == 0)
			gainedWeapons = null;
	}

	/**
	 * Same subtract-and-drop rules as removeGainedItem, on the tools list.
	 */
	public static void removeGainedTool(short toolId, short amount) {
		System.out.println("删除" + toolId + "----------------" + amount
				+ "个");
		int index = -1;
		for (int i = 0; i < gainedTools.length; i++) {
			if (gainedTools[i][0] == toolId) {
				gainedTools[i][1] -= amount;
				if (gainedTools[i][1] <= 0) {
					index = i;
				}
				break;
			}
		}
		if (index == -1)
			return;
		gainedTools = DrawUtil.resizeArray(gainedTools, index, -1);
		if (gainedTools.length == 0) {
			gainedTools = null;
		}

	}

	// 删除道具
	private static void removeGainedProp(short propId, short amount) {
		// Same subtract-and-drop rules as removeGainedItem, on the props list.
		System.out.println("删除" + propId + "----------------" + amount
				+ "个");
		int index = -1;
		for (int i = 0; i < gainedProps.length; i++) {
			if (gainedProps[i][0] == propId) {
				gainedProps[i][1] -= amount;
				if (gainedProps[i][1] <= 0) {
					index = i;
				}
				break;
			}
		}
		if (index == -1)
			return;
		gainedProps = DrawUtil.resizeArray(gainedProps, index, -1);
		if (gainedProps.length == 0)
			gainedProps = null;
	}

	/**
	 * Returns column 1 of the first matching row, or 0 when the list is null or lacks the id. For
	 * armor this is the stored number of the first piece, not how many pieces are held;
	 * getToolCount counts those.
	 */
	public static short getGainedAmount(short propID) {
		short[][] item = null;
		item = getGainedList(propID);
		if (item != null) {
			for (int i = 0; i < item.length; i++) {
				if (item[i][0] == propID)
					return item[i][1];

			}
		}
		return 0;
	}

	/**
	 * Returns the skillStrings row at the index of the skill's skillData row, or null for an
	 * unknown id. The local variable shadows the field, so the field is reached through GameData.
	 */
	public static String[] getSkillStrings(short skillId) {
		String[] skillStrings = null;
		for (int i = 0; i < skillData.length; i++) {
			if (skillData[i][0] == skillId) {
				skillStrings = GameData.skillStrings[i];
				break;
			}
		}
		return skillStrings;

	}

	/**
	 * Unlike getSkillStrings, this scan has no break, so the last matching row is returned; null
	 * when absent.
	 */
	public static short[] getSkillData(int skillID) {
		short[] skill = null;
		for (int i = 0; i < skillData.length; i++) {
			if (skillData[i][0] == skillID) {
				skill = skillData[i];
			}
		}
		return skill;

	}

	/**
	 * Last row with the id in column 0 wins; null when absent.
	 */
	public static short[] getUltimateData(int skillID) {
		short[] ultimate = null;
		for (int i = 0; i < ultimateData.length; i++) {
			if (ultimateData[i][0] == skillID) {
				ultimate = ultimateData[i];
			}
		}
		return ultimate;

	}

	/**
	 * Last row with the id in column 0 wins; null when absent.
	 */
	public static short[] getRoleProData(int id) {
		short[] roleDt = null;
		for (int i = 0; i < roleProData.length; i++) {
			if (roleProData[i][0] == id) {
				roleDt = roleProData[i];
			}
		}
		return roleDt;
	}

	/**
	 * 获得某种信物的个数
	 * 
	 * @param toolId
	 *            信物的id
	 * @return 数量
	 */
	public static int getToolCount(short toolId) {
		// Only categories 9 and 6 are counted; any other id gives 0. Tools stack, so the count
		// column of the matching row is returned. Armor does not, so matching rows are counted:
		// two pieces of the same armor give 2.
		int toolCount = 0;
		switch (toolId / 1000) {

		case 9:
			if (gainedTools == null)
				return 0;
			for (int i = 0; i < gainedTools.length; i++) {
				if (toolId == gainedTools[i][0]) {
					toolCount = gainedTools[i][1];
				}
			}
			break;
		case 6:
			if (gainedArmor == null)
				return 0;
			for (int i = 0; i < gainedArmor.length; i++) {
				if (toolId == gainedArmor[i][0]) {
					toolCount++;
				}
			}
			break;

		}
		return toolCount;
	}

	/**
	 * Last row with the id in column 0 wins; null when absent.
	 */
	public static short[] getCloseData(int myClose) {
		short[] cloth = null;
		for (int i = 0; i < closeData.length; i++) {
			if (closeData[i][0] == myClose)
				cloth = closeData[i];
		}
		return cloth;
	}

}
