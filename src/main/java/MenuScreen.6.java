import javax.microedition.lcdui.Image;

/**
 * 游戏菜单系统大屏幕类
 * 用于管理游戏内菜单系统的所有功能，包括状态、装备、物品、合成、任务和保存等模块
 * 采用多级菜单结构，支持页面滚动、选择和确认操作
 */
public final class MenuScreen
{
    /**
     * This is cleared when the menu closes or a save is loaded.
     */
    public static boolean isLoaded=false;

    // 静态图像资源定义	
    public static Image cursorImage2 = null;          // 光标图像
    public static Image frameImage = null;        // 装饰图像
    public static Image nameJingImage = null;        // 井字图标

    public static Image backgroundImage2= null;           // 背景图像
    public static Image backgroundImage= null;           // 背景图像
    public static Image cursorImage= null;           // 光标图像	
    private static Image backButton= null;           // 返回按钮
    private static Image borderImage = null;		         // 边框图像

    private static String[] tabNames = { "状态", "装备", "道具", "合成", "任务", "保存" };    // 标签页名称
    /**
     * The index of the highlighted tab in tabNames. In mode 10 it also selects the dialog mode.
     */
    public static int menuState = 0;       // 当前选中的标签页
    /**
     * Set to the tab entered and reset to -1 when that tab is left.
     */
    private int highlightedTab=-1;    // 已进入的标签页，-1表示未进入	
    private int scrollOffset2=0;        // 滚动条偏移量
    private int cursorIndex=0;          // 光标索引

    // 合成菜单分类
    private static String[] categoryNames={"法器","材料"};  // 分类名称
    private static int categoryIndex=0;    // 当前分类索引
    private static int pageCount=0;        // 道具菜单当前分类索引
    private static String[] itemHints = {"法器:   可进行抽取","法具","素材:   可进行抽取","任务物品"};  // 道具分类名称
    private static short[][] currentList;                 // 当前分类的物品列表，[i][0]为物品id

    // 装备菜单相关变量
    private int listX=0;                     // 列表X坐标

    // 合成菜单相关变量
    private static short[][] craftList;  // 合成列表
    /**
     * The current dialog mode. Modes 0–5 are the tabs, 10 is the tab bar, and the others are
     * sub-dialogs of those tabs.
     */
    private static int dialogState=-1;  // 当前菜单子状态
    /**
     * Ticks left before a notice accepts confirm. 12 is the value restored each time a notice
     * closes.
     */
    private static int delayTicks=12;   // 延迟时间
    /**
     * Always between 1 and maxLevel while the amount dialog is open.
     */
    private static int craftCount=1;    // 合成数量
    /**
     * The most batches that can be crafted at once, never above 99.
     */
    private static int maxLevel=99;     // 可合成的最大数量	

    private static String[] helpTexts;    // 选项文本
    private static int selectedIndex;    // 选择索引
    public static String[] descriptionLines;  // 描述文本	
    private static String[] descriptions;    // 描述数据
    private static String savedTitle;         // 保存的标题

    // 列表渲染配置
    public static short pageSize=4;           // 每页显示的物品数量
    /**
     * Index of the first visible row, kept between 0 and length minus pageSize.
     */
    public static short scrollOffset=0;	      // 当前页滚动偏移量
    /**
     * Row of the cursor within the page, between 0 and pageSize-1. The selected item is
     * scrollOffset plus this row.
     */
    public static short cursorInPage=0;	//当前页光标位置
    /**
     * Index of the selected item in whichever list the current mode shows.
     */
    public static int selectedIndex2=0;	

    private static String[][] detailRows;// 详细信息行

    /**
     * Slot within the selected member's menuItemTexts. Slot 0 is the treasure and slot 6 uses its
     * own list.
     */
    private static int slotIndex=0;  // 槽位索引
    /**
     * Index into Game.partyList of the member shown on the equipment page.
     */
    private static int bagIndex=0;        // 队伍成员索引
    private short[][] bonusTable=null;   // 任务列表数据	

    // 确认模式标志
    public static boolean confirmMode=false;

    // 各菜单状态的处理函数
    /**
     * 处理各种菜单状态的逻辑
     * 根据当前对话状态执行相应的操作
     * 按键码：10/4 左，12/6 右，11/2 上，13/8 下，14/5/17 确认，18 取消
     */		
    public final void updateState() 
    {
        switch(dialogState)
        {
            case 0:                          		// 处理状态页面
                //------------------------------------状态菜单------------------------------------------------------//
                if(Game.keyPressed(11) || Game.keyPressed(2))
                {
                }
                if(Game.keyPressed(13) || Game.keyPressed(8))
                {
                }
                if(Game.keyPressed(10) || Game.keyPressed(4))
                {
                    // Left and right wrap through the options in helpTexts, so helpTexts must be
                    // set before entering this mode.
                    selectedIndex--;				  // 向左选择
                    if(selectedIndex< 0)
                    {
                        selectedIndex=helpTexts.length-1;	// 循环到末尾
                    }
                }
                if(Game.keyPressed(12) || Game.keyPressed(6))
                {
                    selectedIndex++;					 // 向右选择
                    if(selectedIndex>=helpTexts.length)
                    {
                        selectedIndex=0;				// 循环到开始
                    }
                }	
                if (Game.confirmPressed() || Game.keyPressed(17))  // 确认操作
                {
                    switch (selectedIndex)
                    {

                        case 0:                                 // 是：消耗100法魂
                            // Under 100 soul value, a notice is shown instead and nothing is
                            // restored.
                            if(Player.seqId<100)
                            {	
                                setMode(60);
                            }
                            else
                            {
                                // Every party member gets originX and mp set to their maximums,
                                // and the portrait mode is set to 0, before the cost is deducted.
                                for(int i=0;i<Game.partyList.length;i++)
                                {	
                                    Game.partyList[i].originX=Game.partyList[i].getMaxHp();
                                    Game.partyList[i].mp=Game.partyList[i].getMaxMp();
                                    Game.partyList[i].portrait.setMode(0);	
                                }

                                reduceStamina(100);
                                this.setMode(10);	// 返回主菜单	
                            }
                            selectedIndex=0;		  // 重置选择
                            // helpTexts is cleared on every exit from this prompt, because each
                            // prompt builds its own option array.
                            helpTexts = null;
                            break;

                        case 1:                       //返回        
                            selectedIndex=0;		  
                            helpTexts = null;
                            this.setMode(10);
                            break;

                        default:
                            break;
                    }
                }

                if (Game.keyPressed(18))   // 取消操作
                {
                    selectedIndex=0;		  
                    helpTexts = null;
                    this.setMode(10);
                }					         
                break;                            	   // 处理状态页面结束

            case 1:// 处理装备页面状态
                //------------------------------------装备列表------------------------------------------------------//						
                if(Game.keyPressed(10) || Game.keyPressed(4))
                {
                    bagIndex--;
                    if(bagIndex<0)
                    {
                        // Left and right cycle through party members and always return to slot 0,
                        // whose item then fills the detail area.
                        bagIndex=Game.partyList.length-1;
                    }
                    slotIndex=0;
                    loadItemData(Game.partyList[bagIndex].menuItemTexts[slotIndex][0]); 
                }
                if(Game.keyPressed(12) || Game.keyPressed(6))
                {
                    bagIndex++;
                    if(bagIndex>=Game.partyList.length)
                    {
                        bagIndex=0;
                    }
                    slotIndex=0;
                    loadItemData(Game.partyList[bagIndex].menuItemTexts[slotIndex][0]);
                }	

                if(Game.keyPressed(11) || Game.keyPressed(2))
                {
                    slotIndex--;
                    if(slotIndex<0)
                    {
                        // Up and down cycle through the current member's slots.
                        slotIndex=Game.partyList[bagIndex].menuItemTexts.length-1;
                    }
                    loadItemData(Game.partyList[bagIndex].menuItemTexts[slotIndex][0]); 
                }
                if(Game.keyPressed(13) || Game.keyPressed(8))
                {
                    slotIndex++;
                    if(slotIndex>=Game.partyList[bagIndex].menuItemTexts.length)
                    {
                        slotIndex=0;
                    }
                    loadItemData(Game.partyList[bagIndex].menuItemTexts[slotIndex][0]); 
                }		

                if (Game.keyPressed(14) || Game.keyPressed(5) || Game.keyPressed(17))
                {
                    // Slot 0 opens view/upgrade and slot 6 opens mode 13. Every other slot opens
                    // mode 12, and both 12 and 13 offer equip/remove.
                    switch (slotIndex)
                    {
                        case 0:      //查看详细
                            helpTexts = new String[] { "查看", "升级" };
                            selectedIndex=0;
                            this.setMode(11);	
                            break;

                        case 6:  //装备栏
                            this.setMode(13);	
                            helpTexts = new String[] { "装备", "卸载" };
                            selectedIndex=0;
                            break;

                        default:                  //非装备栏
                            this.setMode(12);	
                            helpTexts = new String[] { "装备", "卸载" };
                            selectedIndex=0;
                            break;

                    }
                }	

                if (Game.keyPressed(18))
                {
                    // Cancel reloads slot 0 for the member being left before bagIndex is reset to
                    // 0.
                    slotIndex=0;  
                    loadItemData(Game.partyList[bagIndex].menuItemTexts[slotIndex][0]);
                    bagIndex=0;		
                    highlightedTab=-1;
                    this.setMode(10);
                }							
                break;

            case 2:
                //------------------------------------道具菜单------------------------------------------------------//	
                if(Game.keyPressed(11) || Game.keyPressed(2))
                {
                    if (currentList != null) 
                    {
                        selectedIndex2--;
                        if (selectedIndex2 < 0) 
                        {
                            // On wrap to the last item, the page is positioned so that item is the
                            // bottom row. For example, 10 items with pageSize 4 give cursorInPage
                            // 3 and scrollOffset 6. A list no longer than a page keeps
                            // scrollOffset at 0.
                            selectedIndex2 = (byte)(currentList.length - 1);
                            if (currentList.length <= pageSize) 
                            {
                                cursorInPage = (short)(currentList.length - 1);
                                scrollOffset = 0;
                            } 
                            else 
                            {
                                cursorInPage = (short)(pageSize - 1);
                                // The largest scroll is length minus pageSize, so the last page is
                                // always full.
                                scrollOffset = (short)(currentList.length - pageSize);
                            }
                            loadItemData(currentList[selectedIndex2][0]);
                            return;
                        }
                        else      
                        {
                            // Moving up first moves the cursor within the page. Only at row 0 does
                            // the window scroll up one step, and never above offset 0.
                            cursorInPage--;
                            if(cursorInPage<0)
                            {
                                cursorInPage=0;
                                scrollOffset--;
                                if(scrollOffset<0)
                                {
                                    scrollOffset=0;
                                }
                            }          
                            loadItemData(currentList[selectedIndex2][0]);
                        }
                    } 
                    else 
                    {
                        // With no items in this category, loadItemData receives 0 so the detail
                        // area still gets filled.
                        loadItemData(0);
                    }	
                }
                if(Game.keyPressed(13) || Game.keyPressed(8))
                {

                    if (currentList != null) 
                    {
                        selectedIndex2++;
                        if (selectedIndex2 >= currentList.length) 
                        {
                            selectedIndex2 = 0;
                            cursorInPage = 0;
                            scrollOffset = 0;
                            loadItemData(currentList[selectedIndex2][0]);
                            return;
                        }
                        else   
                        {
                            // Moving down moves the cursor until the last row of the page. After
                            // that the window scrolls, up to length minus pageSize. For example,
                            // with 10 items the offset stops at 6.
                            cursorInPage++;
                            // A list no longer than a page never scrolls. The cursor just stops at
                            // the last item.
                            if(currentList.length <= pageSize)
                            {
                                if(cursorInPage >=currentList.length)
                                { 
                                    cursorInPage = (short)(currentList.length - 1);
                                }
                            }
                            else if(cursorInPage >= pageSize)
                            {
                                cursorInPage = (short)(pageSize - 1);

                                scrollOffset++;
                                if (scrollOffset >= currentList.length - pageSize) 
                                {
                                    scrollOffset = (short)(currentList.length - pageSize);
                                }
                            }
                            loadItemData(currentList[selectedIndex2][0]);
                        }
                    } 
                    else 
                    {
                        loadItemData(0);
                    }	
                }				

                if(Game.keyPressed(10) || Game.keyPressed(4))
                {

                    // Left and right cycle through the four item categories in itemHints. Each
                    // switch resets the cursor and page, because the new list has a different
                    // length.
                    pageCount --;
                    if(pageCount<0)
                    {
                        pageCount = itemHints.length-1;
                    }
                    selectedIndex2 = 0;
                    scrollOffset = 0;
                    cursorInPage = 0;
                    selectTabList();   
                    if (currentList != null) 
                    {
                        loadItemData(currentList[selectedIndex2][0]);
                    }
                    else 
                    {
                        loadItemData(0);
                    }
                }	
                if(Game.keyPressed(12) || Game.keyPressed(6))
                { 
                    pageCount++;
                    if(pageCount>=itemHints.length)
                    {
                        pageCount = 0;
                    }
                    selectedIndex2 = 0;
                    scrollOffset = 0;
                    cursorInPage = 0;
                    selectTabList(); 
                    if (currentList != null) 
                    {
                        loadItemData(currentList[selectedIndex2][0]);
                    }
                    else 
                    {
                        loadItemData(0);
                    }
                }				 	

                if (Game.confirmPressed() || Game.keyPressed(17))
                { 
                    // Confirm does nothing when the category is empty. Only categories 0 and 2
                    // offer extraction.
                    if (currentList == null) 
                    {
                        return;
                    }
                    switch(pageCount)
                    {
                        case 0:   //法器
                        case 2:   //素材

                            helpTexts = new String[] { "是", "否" };
                            selectedIndex=0;
                            setMode(21);
                            break;

                        case 1:     //法具	
                        case 3:    //任务物品
                        default:
                            break;
                    }
                }
                if (Game.keyPressed(18))   // 取消操作
                {
                    setMode(10);	
                    pageCount = 0;

                    selectTabList();   
                    if (currentList != null) 
                    {
                        loadItemData(currentList[selectedIndex2][0]);
                    }
                    else 
                    {
                        loadItemData(0);
                    }
                    highlightedTab=-1;
                }				
                break;
                //------------------------------------道具菜单结束------------------------------------------------------//	


            case 3:
                //------------------------------------合成菜单------------------------------------------------------//		 
                if(Game.keyPressed(11) || Game.keyPressed(2))
                {
                    selectedIndex2--;
                    if(selectedIndex2<0)
                    {
                        // A wrap to the end in the craft list always reloads the title and
                        // description from the skill data. Ordinary moves reload only in category
                        // 0.
                        selectedIndex2=(byte)(craftList.length-1);
                        short id;
                        if(craftList.length <= pageSize)
                        {
                            cursorInPage = (short)(craftList.length - 1);
                            scrollOffset = 0;
                        }
                        else
                        {
                            cursorInPage = (short)(pageSize - 1);
                            scrollOffset = (short)(craftList.length - pageSize);
                        }
                        String[] skillInfo2 = ItemTable.getSkillStrings(ItemTable.getItemData(id=craftList[selectedIndex2][0])[1]); 
                        savedTitle = skillInfo2[0];
                        descriptionLines = Util.wrapText(skillInfo2[2], 60, 0);
                        return;
                    }
                    else      
                    {
                        cursorInPage--;
                        if(cursorInPage<0)
                        {
                            cursorInPage=0;
                            scrollOffset--;
                            if(scrollOffset<0)
                            {
                                scrollOffset=0;
                            }
                        }    
                        if(categoryIndex ==0)    //法器
                        {
                            short id;
                            String[] skillInfo2 = ItemTable.getSkillStrings(ItemTable.getItemData(id=craftList[selectedIndex2][0])[1]);       
                            savedTitle= skillInfo2 [0];
                            descriptionLines = Util.wrapText(skillInfo2[2], 60, 0);
                        }
                    }								

                }
                if(Game.keyPressed(13) || Game.keyPressed(8))
                {  
                    selectedIndex2++;
                    if(selectedIndex2 >= craftList.length)
                    {
                        selectedIndex2= 0;
                        cursorInPage = 0;
                        scrollOffset = 0;
                        short id;
                        String[] skillInfo2 = ItemTable.getSkillStrings(ItemTable.getItemData(id=craftList[selectedIndex2][0])[1]); 
                        savedTitle = skillInfo2[0];
                        descriptionLines = Util.wrapText(skillInfo2[2], 60, 0);
                        return;
                    }
                    else   
                    {
                        cursorInPage++;
                        if(craftList.length <= pageSize)
                        {
                            if(cursorInPage >=craftList.length)
                            { 
                                cursorInPage = (short)(craftList.length - 1);
                            }
                        }
                        else if(cursorInPage >= pageSize)
                        {
                            cursorInPage = (short)(pageSize - 1);
                            scrollOffset++;		
                            if(scrollOffset >= craftList.length - pageSize)
                            {
                                scrollOffset = (short)(craftList.length - pageSize);
                            }
                        }

                        if(categoryIndex ==0)    //法器
                        {
                            short id;
                            String[] skillInfo2 = ItemTable.getSkillStrings(ItemTable.getItemData(id=craftList[selectedIndex2][0])[1]);       
                            savedTitle= skillInfo2[0];
                            descriptionLines = Util.wrapText(skillInfo2[2], 60, 0);
                        }

                    }
                }	
                if(Game.keyPressed(10) || Game.keyPressed(4))
                {	
                    categoryIndex--;
                    if(categoryIndex<0) 
                    {
                        categoryIndex=categoryNames.length-1;
                    }
                    selectedIndex2 = 0;
                    scrollOffset = 0;
                    cursorInPage = 0;

                    short id;
                    switch(categoryIndex)
                    {
                        case 0:
                            // Category 0 crafts from craftRecipeData and describes the entry
                            // through its skill strings. Category 1 uses craftMaterialData and the
                            // item strings instead.
                            craftList=ItemTable.craftRecipeData;	
                            String[] skillInfo2 = ItemTable.getSkillStrings(ItemTable.getItemData(id=craftList[selectedIndex2][0])[1]);       
                            savedTitle= skillInfo2[0];
                            descriptionLines = Util.wrapText(skillInfo2[2], 60, 0);
                            break;

                        case 1:
                            craftList=ItemTable.craftMaterialData;	  
                            id=craftList[selectedIndex2][0];                           					  
                            descriptionLines = Util.wrapText(ItemTable.getItemStrings(id)[1], 60, 0);							 
                            break;	

                        default:		 
                            break;	
                    }
                }

                if(Game.keyPressed(12) || Game.keyPressed(6))
                { 
                    categoryIndex++;
                    if(categoryIndex>=categoryNames.length)
                    {
                        categoryIndex = 0;
                    }	            		
                    selectedIndex2 = 0;
                    scrollOffset = 0;
                    cursorInPage = 0;
                    short id;
                    switch(categoryIndex)
                    {
                        case 0:
                            craftList=ItemTable.craftRecipeData;	  
                            String[] skillInfo2 = ItemTable.getSkillStrings(ItemTable.getItemData(id=craftList[selectedIndex2][0])[1]);        
                            savedTitle= skillInfo2[0];
                            descriptionLines = Util.wrapText(skillInfo2[2], 60, 0);
                            break;

                        case 1:
                            craftList=ItemTable.craftMaterialData;	  
                            id=craftList[selectedIndex2][0];                           					  
                            descriptionLines = Util.wrapText(ItemTable.getItemStrings(id)[1], 60, 0);							 
                            break;		  
                    }
                }

                if (Game.confirmPressed() || Game.keyPressed(17))
                {
                    // Column 5 is the per-batch soul cost. The craft screen does not open unless
                    // at least one batch is affordable, which keeps maxLevel at 1 or more.
                    if(Player.seqId < craftList[selectedIndex2][5])
                    {
                        return;
                    } 

                    // Columns 1 and 3 are material ids, and columns 2 and 4 are the amounts needed
                    // per batch. The check requires stock for one batch of each.
                    if((craftList[selectedIndex2][2] > ItemTable.getToolCount(craftList[selectedIndex2][1]))||(craftList[selectedIndex2][4]> ItemTable.getToolCount(craftList[selectedIndex2][3])))   
                    {
                        return;
                    }       

                    // This is how many batches the first material allows: stock divided by the
                    // amount per batch. For example, 10 in stock at 3 each gives 3.
                    int x=ItemTable.getToolCount(craftList[selectedIndex2][1])/craftList[selectedIndex2][2];
                    // A second-material id of -1 means the recipe has no second material. That
                    // side then does not limit the count, so it counts as 99.
                    int y=(craftList[selectedIndex2][3]==-1? 99 : ItemTable.getToolCount(craftList[selectedIndex2][3])/craftList[selectedIndex2][4]);
                    // The maximum count is the smallest of the material limits, the soul-value
                    // limit and 99. For example, materials allowing 3 and 99 with seqId 250 at 100
                    // each give min(3, 99, 2) = 2.
                    maxLevel = x <y ?x:y;	

                    // Dividing seqId by the per-batch cost limits the count to what the player can
                    // pay for.
                    if(maxLevel >Player.seqId/craftList[selectedIndex2][5]) 
                    {
                        maxLevel = Player.seqId/craftList[selectedIndex2][5]; 
                    }

                    if(maxLevel>99)
                    {
                        maxLevel = 99;	
                    }
                    craftCount=1;
                    setMode(30);	
                }

                if (Game.keyPressed(18))   // 取消操作
                {
                    highlightedTab=-1;

                    detailRows=null;
                    // Cancel leaves the crafting tab set back to category 0 with the recipe list
                    // loaded, so reopening starts from a consistent state.
                    selectedIndex2=scrollOffset=cursorInPage=0;	
                    categoryIndex = 0;

                    short id;
                    String[] skillInfo2;
                    switch(categoryIndex)
                    {
                        case 0:
                            craftList=ItemTable.craftRecipeData;		
                            skillInfo2 = ItemTable.getSkillStrings(ItemTable.getItemData(id=craftList[selectedIndex2][0])[1]);        
                            savedTitle= skillInfo2[0];
                            descriptionLines = Util.wrapText(skillInfo2[2], 60, 0);
                            break;

                        case 1:
                            craftList=ItemTable.craftMaterialData;	  
                            break;
                    } 
                    this.setMode(10);
                }
                break;
                //------------------------------------合成菜单结束------------------------------------------------------//	

            case 4:
                //------------------------------------任务菜单------------------------------------------------------//	
                if(Game.keyPressed(11) || Game.keyPressed(2))
                {
                    selectedIndex2--;
                    if(selectedIndex2<0)
                    {
                        // The quest list wraps without any paging state. Only selectedIndex2
                        // moves.
                        selectedIndex2=(byte)(bonusTable.length-1);
                    }					
                }
                if(Game.keyPressed(13) || Game.keyPressed(8))
                {
                    selectedIndex2++;
                    if(selectedIndex2>=bonusTable.length)
                    {
                        selectedIndex2=0;
                    }	
                }
                if (Game.keyPressed(18))   // 取消操作
                {
                    this.setMode(10);	
                    highlightedTab=-1;
                    selectedIndex2=0;		// 重置选择
                }
                break;				
                //------------------------------------任务菜单结束---------------------------------------------------//

            case 5:
                //------------------------------------保存菜单------------------------------------------------------//

                if(Game.keyPressed(11) || Game.keyPressed(2))
                {

                    Game.menuCursor--;
                    if(Game.menuCursor<0)
                    {
                        // For save slots the shared menuCursor is the selection, and cursorInPage
                        // with scrollOffset form the visible window, using the same paging rules
                        // as the other lists.
                        Game.menuCursor=(byte)(Game.saveSlotNames.length-1);
                        if(Game.saveSlotNames.length <= pageSize)
                        {
                            cursorInPage = (short)(Game.saveSlotNames.length - 1);
                            scrollOffset = 0;
                            return;
                        }
                        else
                        {
                            cursorInPage = (short)(pageSize - 1);
                            scrollOffset = (short)(Game.saveSlotNames.length - pageSize);
                            return;
                        }
                    }
                    else
                    {
                        cursorInPage--;
                        if(cursorInPage<0)
                        {
                            cursorInPage=0;
                            scrollOffset--;
                            if(scrollOffset<0)
                            {
                                scrollOffset=0;
                            }
                        } 			
                    }			                                     
                }
                if(Game.keyPressed(13) || Game.keyPressed(8))
                {

                    Game.menuCursor++;
                    if(Game.menuCursor >= Game.saveSlotNames.length)
                    {
                        Game.menuCursor= 0;
                        // Wrapping to the top also clears selectedIndex2, because this mode shares
                        // the paging fields with the other lists.
                        selectedIndex2= 0;
                        cursorInPage = 0;
                        scrollOffset = 0;
                        return;
                    }
                    else   
                    {
                        cursorInPage++;
                        if(Game.saveSlotNames.length <= pageSize)
                        {
                            if(cursorInPage >=Game.saveSlotNames.length)
                            { 
                                cursorInPage = (short)(Game.saveSlotNames.length - 1);
                            }
                        }
                        else if(cursorInPage >= pageSize)
                        {
                            cursorInPage = (short)(pageSize - 1);
                            scrollOffset++;		
                            if(scrollOffset >= Game.saveSlotNames.length - pageSize)
                            {
                                scrollOffset = (short)(Game.saveSlotNames.length - pageSize);
                            }
                        }
                    }
                }

                if(Game.keyPressed(10) || Game.keyPressed(4))
                {	
                }

                if(Game.keyPressed(12) || Game.keyPressed(6))
                { 
                }

                if (Game.confirmPressed() || Game.keyPressed(17))
                {
                    setMode(51);	
                    helpTexts = new String[] { "保存", "读取" };
                    selectedIndex=0;		
                }

                if (Game.keyPressed(18))   // 取消操作
                {
                    selectedIndex2=scrollOffset=cursorInPage=0;		
                    highlightedTab=-1;
                    this.setMode(10);	
                }
                break;
                //------------------------------------保存菜单结束------------------------------------------------------//	

            case 10:                                    // 主菜单主状态
                if (Game.keyPressed(10) || Game.keyPressed(4)) {
                    menuState--;
                    if (menuState < 0) {
                        menuState = tabNames.length - 1;
                    }
                    refreshState();
                }
                if (Game.keyPressed(12) || Game.keyPressed(6)) {
                    menuState++;
                    if (menuState >= tabNames.length) {
                        menuState = 0;
                    }

                    refreshState();
                }
                if (Game.keyPressed(14) || Game.keyPressed(5) || Game.keyPressed(17))
                {
                    // The tab index becomes the dialog mode directly. Tabs 0–5 in tabNames map to
                    // modes 0–5.
                    highlightedTab= menuState;
                    switch (highlightedTab)
                        {
                        case 0:  //状态
                        {
                            // The status tab opens straight into a yes/no prompt, which spends 100
                            // soul value to restore the party.
                            helpTexts = new String[] { "是", "否" };
                            selectedIndex=0;	
                            this.setMode(0);
                            break;
                        }

                        case 1:  //装备
                        {
                            this.setMode(1);
                            bagIndex=0;
                            break;
                        }

                        case 2   //道具
                        :

                            this.setMode(2);	
                            break;

                        case 3  //合成
                            :                    
                            this.setMode(3);	
                            break;

                        case 4  //任务
                            :
                            this.setMode(4);		 
                            break;	

                        // The save tab falls through into default, which only breaks.
                        case 5  //保存
                            :
                            this.setMode(5);


                        default:
                            break;
                    }
                }

                // Closing clears isLoaded and resets the tab and cursor state, so the next open
                // starts on the first tab.
                if (Game.keyPressed(18))      // 关闭菜单
                {
                    isLoaded=false;
                    scrollOffset2=cursorIndex=0;
                    menuState=0;
                    this.highlightedTab= -1;
                }
                break;	                    	   // 处理主菜单状态结束


            case 11:  //装备详细信息
                if(Game.keyPressed(10) || Game.keyPressed(4))
                {
                    selectedIndex--;
                    if(selectedIndex< 0)
                    {
                        selectedIndex = helpTexts.length-1;
                    }
                }
                if(Game.keyPressed(12) || Game.keyPressed(6))
                {
                    selectedIndex++;
                    if(selectedIndex>=helpTexts.length)
                    {
                        selectedIndex=0;
                    }
                }

                if(Game.keyPressed(11) || Game.keyPressed(2))
                {
                }

                if(Game.keyPressed(13) || Game.keyPressed(8))
                { 
                }					

                if (Game.keyPressed(14) || Game.keyPressed(5) || Game.keyPressed(17))
                {
                    switch(selectedIndex)
                    {
                        case 0:    //详细信息
                        {
                            int count = 0;
                            // The first entry of the item data is skipped. Every later entry that
                            // is not -1 is counted as one skill row.
                            short[] archives = ItemTable.getItemData(Game.partyList[bagIndex].menuItemTexts[slotIndex][0]);

                            for(int i = 1; i < archives.length; i++)
                            {
                                if(archives[i] != -1)
                                {
                                    count++;
                                }    					        	
                            }	

                            // Each row holds columns 0–2 from the skill strings and, in column 3,
                            // entry 9 of the skill data as text. Rows are filled from archives[1]
                            // onward in order.
                            detailRows = new String[count][4];
                            for(int i = 0; i < detailRows.length; i++)
                            {
                                detailRows[i][3]="" + ItemTable.getSkillData(archives[i+1])[9];
                                detailRows[i][0] = ItemTable.getSkillStrings(archives[i+1])[0];
                                detailRows[i][1] = ItemTable.getSkillStrings(archives[i+1])[1];
                                detailRows[i][2] = ItemTable.getSkillStrings(archives[i+1])[2];
                            }

                            // selectedIndex2 picks the row whose texts are wrapped to width 120
                            // for the detail view.
                            descriptionLines = Util.wrapText(detailRows[selectedIndex2][1], 120, 0);
                            descriptions = Util.wrapText(detailRows[selectedIndex2][2], 120, 0);

                            scrollOffset=0;
                            // pageSize is reset to 4 here because it is a shared static that every
                            // list on this screen uses.
                            pageSize=4;
                            setMode(110);
                        }	break;

                        case 1:   //升级
                            // A level digit of 3 is the cap, so an id ending in 3 shows the "max
                            // level" notice instead of asking for confirmation.
                            if((Game.partyList[bagIndex].menuItemTexts[slotIndex][0]%10)==3)   //已经到3级了
                            {
                                descriptionLines=new String[1];
                                descriptionLines[0]="法宝已达最高级";
                                setMode(112);
                            }
                            else
                            {
                                helpTexts = new String[] { "是", "否" };
                                selectedIndex=0;
                                setMode(111);
                            }				 
                            break;		  				  
                    }
                }	
                if (Game.keyPressed(18))      // 返回
                {
                    setMode(1);
                    helpTexts=null;
                    selectedIndex=0;
                }	
                break;


            case 110:  //法宝详细信息-----------------------------------------------------------------------
                if(Game.keyPressed(11) || Game.keyPressed(2))
                {
                    selectedIndex2--;
                    if(selectedIndex2<0)
                    {
                        selectedIndex2=(byte)(detailRows.length-1);
                        if(detailRows.length <= pageSize)
                        {
                            cursorInPage = (short)(detailRows.length - 1);
                            scrollOffset = 0;
                            return;
                        }
                        else
                        {
                            cursorInPage = (short)(pageSize - 1);
                            scrollOffset = (short)(detailRows.length - pageSize);
                            return;
                        }
                    }
                    else      
                    {
                        cursorInPage--;
                        if(cursorInPage<0)
                        {
                            cursorInPage=0;
                            scrollOffset--;
                            if(scrollOffset<0)
                            {
                                scrollOffset=0;
                            }
                        }  

                        descriptionLines = Util.wrapText(detailRows[selectedIndex2][1], 120, 0);
                        descriptions = Util.wrapText(detailRows[selectedIndex2][2], 120, 0);
                    }							
                }
                if(Game.keyPressed(13) || Game.keyPressed(8))
                {
                    selectedIndex2++;
                    if(selectedIndex2>=detailRows.length)
                    {
                        selectedIndex2=0;
                        cursorInPage = 0;
                        scrollOffset = 0;
                        return;
                    }	
                    else   
                    {
                        cursorInPage++;
                        if(detailRows.length <= pageSize)
                        {
                            if(cursorInPage >=detailRows.length)
                            { 
                                cursorInPage = (short)(detailRows.length - 1);
                            }
                        }
                        else if(cursorInPage >= pageSize)
                        {
                            cursorInPage = (short)(pageSize - 1);
                            scrollOffset++;		
                            if(scrollOffset >= detailRows.length - pageSize)
                            {
                                scrollOffset = (short)(detailRows.length - pageSize);
                            }
                        }
                        descriptionLines = Util.wrapText(detailRows[selectedIndex2][1], 120, 0);
                        descriptions = Util.wrapText(detailRows[selectedIndex2][2], 120, 0);
                    }
                }
                if(Game.keyPressed(10) || Game.keyPressed(4))
                {	
                }
                if(Game.keyPressed(12) || Game.keyPressed(6))
                { 
                }
                if (Game.confirmPressed() || Game.keyPressed(17) ||Game.keyPressed(18))   // 取消操作
                {
                    // Leaving the detail view drops the rows and wrapped texts, so the next view
                    // rebuilds them.
                    detailRows=null;
                    selectedIndex2=scrollOffset=cursorInPage=0;		
                    descriptionLines=descriptions=null;	
                    setMode(1);
                }
                break;

            case 111:   //询问是否升级法宝
                if(Game.keyPressed(11) || Game.keyPressed(2))
                {
                }
                if(Game.keyPressed(13) || Game.keyPressed(8))
                { 
                }
                if(Game.keyPressed(10) || Game.keyPressed(4))
                {
                    selectedIndex--;
                    if(selectedIndex< 0)
                    {
                        selectedIndex = helpTexts.length-1;
                    }
                }						
                if(Game.keyPressed(12) || Game.keyPressed(6))
                {
                    selectedIndex++;
                    if(selectedIndex>=helpTexts.length)
                    {
                        selectedIndex=0;
                    }
                }
                if (Game.confirmPressed() || Game.keyPressed(17))
                {
                    switch(selectedIndex)
                    {
                        case 0:		//是	
                            // The upgrade price is 1000 times the treasure's current level, and
                            // the level is the last decimal digit of its id. For example, an id
                            // ending in 2 costs 2000 before it can reach level 3.
                            int needInt=1000*(Game.partyList[bagIndex].menuItemTexts[slotIndex][0]%10);
                            if(Player.seqId >= needInt)    //魂值够升级
                            {
                                reduceStamina(needInt);

                                // This writes to slot 0 rather than slotIndex. That is correct
                                // because this dialog is only reached from the "查看/升级" choice,
                                // which opens only when slotIndex is 0. Adding 1 to the id raises
                                // the level digit by one, for example from ...1 to ...2.
                                Game.partyList[bagIndex].menuItemTexts[0][0]++; //当前法宝
                                // The index passed here is the new level minus one, so level 2
                                // equips entry 1.
                                Game.partyList[bagIndex].equipItem(Game.partyList[bagIndex].menuItemTexts[0][0]%10-1);                            

                                descriptionLines = new String[2];
                                descriptionLines[0]=("法宝升至"+Game.partyList[bagIndex].menuItemTexts[slotIndex][0]%10+"级");		
                                // The id's level digit is also used as an index into its item
                                // data. The skill shown is the entry at position "new level" in
                                // that data, so level 2 reads item data [2].
                                descriptionLines[1]=("新增技能"+ItemTable.getSkillStrings(ItemTable.getItemData(Game.partyList[bagIndex].menuItemTexts[slotIndex][0])[Game.partyList[bagIndex].menuItemTexts[slotIndex][0]%10])[0]);	
                            }	
                            else     //提示魂值不足
                            {
                                descriptionLines = new String[1];
                                descriptionLines[0]=("法魂不足");	
                            }
                            // The result notice shows either the new level and skill or the
                            // shortage message.
                            setMode(112);    //显示提示框
                            break;

                        case 1:		//否

                            setMode(1);	
                            selectedIndex=0;		  
                            helpTexts = null;	
                            break;


                        default:
                            break;
                    }
                }
                if (Game.keyPressed(18))   // 取消操作
                {
                    selectedIndex=0;		  
                    helpTexts = null;
                    setMode(1);
                }		
                break;

            case 112:   //显示法宝提升的结果
                // For 12 update ticks after a result notice opens, confirm is ignored, so a key
                // press still held from the previous dialog does not close it at once. The counter
                // goes back to 12 only when the notice is dismissed.
                if(delayTicks!= 0)
                {
                    delayTicks-- ;
                    return;
                }
                if (Game.confirmPressed() || Game.keyPressed(17))
                {
                    setMode(1);	
                    delayTicks = 12;	
                }

                break;

            case 12:
                handleMenuInput();
                break;
                /*-------------------------------------------------------------------------------物品列表-------------------------------------------------------------------------------*/
            case  120:										
                if(Game.keyPressed(11) || Game.keyPressed(2))
                {

                    selectedIndex2--;
                    if(selectedIndex2<0)
                    {
                        selectedIndex2=(byte)(detailRows.length-1);
                        if(detailRows.length <= pageSize)
                        {
                            cursorInPage = (short)(detailRows.length - 1);
                            scrollOffset = 0;
                        }
                        else
                        {
                            cursorInPage = (short)(pageSize - 1);
                            scrollOffset = (short)(detailRows.length - pageSize);
                        }
                        if(detailRows != null)
                        {
                            // This list reads columns 3 and 4 of each row, so the rows it shows
                            // need at least five entries.
                            descriptionLines = Util.wrapText(detailRows[selectedIndex2][3], 120, 0);
                            descriptions = Util.wrapText(detailRows[selectedIndex2][4], 120, 0);
                        }
                        return;
                    }
                    else      
                    {
                        cursorInPage--;
                        if(cursorInPage<0)
                        {
                            cursorInPage=0;
                            scrollOffset--;
                            if(scrollOffset<0)
                            {
                                scrollOffset=0;
                            }
                        } 

                        if(detailRows != null)
                        {
                            descriptionLines = Util.wrapText(detailRows[selectedIndex2][3], 120, 0);
                            descriptions = Util.wrapText(detailRows[selectedIndex2][4], 120, 0);
                        }			
                    }     						
                }
                if(Game.keyPressed(13) || Game.keyPressed(8))
                {

                    selectedIndex2++;
                    if(selectedIndex2 >= detailRows.length)
                    {
                        selectedIndex2= 0;
                        cursorInPage = 0;
                        scrollOffset = 0;
                        if(detailRows != null)
                        {
                            descriptionLines = Util.wrapText(detailRows[selectedIndex2][3], 120, 0);
                            descriptions = Util.wrapText(detailRows[selectedIndex2][4], 120, 0);
                        }
                        return;
                    }
                    else   
                    {
                        cursorInPage++;
                        if(detailRows.length <= pageSize)
                        {
                            if(cursorInPage >=detailRows.length)
                            { 
                                cursorInPage = (short)(detailRows.length - 1);
                            }
                        }
                        else if(cursorInPage >= pageSize)
                        {
                            cursorInPage = (short)(pageSize - 1);
                            scrollOffset++;		
                            if(scrollOffset >= detailRows.length - pageSize)
                            {
                                scrollOffset = (short)(detailRows.length - pageSize);
                            }
                        }
                        if(detailRows != null)
                        {
                            descriptionLines = Util.wrapText(detailRows[selectedIndex2][3], 120, 0);
                            descriptions = Util.wrapText(detailRows[selectedIndex2][4], 120, 0);
                        }
                    }
                }	
                if(Game.keyPressed(10) || Game.keyPressed(4))
                {								  

                }
                if(Game.keyPressed(12) || Game.keyPressed(6))
                {
                    				 
                }
                if (Game.confirmPressed() || Game.keyPressed(17))
                {   
                    // An id of 0 means the slot is empty. The chosen entry is then moved into the
                    // slot and dropped from the gained list. Otherwise the slot and the list entry
                    // swap both columns, so nothing is lost.
                    if(Game.partyList[bagIndex].menuItemTexts[slotIndex][0]==0)
                    {
                        Game.partyList[bagIndex].menuItemTexts[slotIndex][0] = ItemTable.gainedArmor[selectedIndex2][0];
                        Game.partyList[bagIndex].menuItemTexts[slotIndex][1] = ItemTable.gainedArmor[selectedIndex2][1];     
                        // trimGainedArmor is given the list position, not the item id.
                        ItemTable.trimGainedArmor((short)selectedIndex2);
                    }
                    else
                    {
                        // Both columns of the slot are saved before they are overwritten, so they
                        // can be written back into the list entry.
                        short tempId=Game.partyList[bagIndex].menuItemTexts[slotIndex][0];
                        short tempId2=Game.partyList[bagIndex].menuItemTexts[slotIndex][1];
                        Game.partyList[bagIndex].menuItemTexts[slotIndex][0] = ItemTable.gainedArmor[selectedIndex2][0];   
                        Game.partyList[bagIndex].menuItemTexts[slotIndex][1] = ItemTable.gainedArmor[selectedIndex2][1];
                        ItemTable.gainedArmor[selectedIndex2][0] = tempId;   
                        ItemTable.gainedArmor[selectedIndex2][1] = tempId2;			
                    }
                    selectedIndex2=scrollOffset=cursorInPage= 0;		
                    setMode(1);
                }

                if(Game.keyPressed(18))   
                {
                    // Cancel clears the rows and texts and returns to the equipment page without
                    // changing anything.
                    detailRows = null;
                    selectedIndex2=scrollOffset=cursorInPage=0;
                    descriptionLines = null;
                    descriptions = null;

                    setMode(1);
                }
                break;
                /*-------------------------------------------------------------------------------物品列表结束-------------------------------------------------------------------------------*/

            case 121:
                break;	

            case 13:   //装备列表-----------------------------------------------------------------------------
                handleItemInput();
                break;

            case 131:  //装备法术
                if(Game.keyPressed(11) || Game.keyPressed(2))
                {
                    selectedIndex2--;
                    if(selectedIndex2<0)
                    {
                        selectedIndex2=(byte)(detailRows.length-1);
                        if(detailRows.length <= pageSize)
                        {
                            cursorInPage = (short)(detailRows.length - 1);
                            scrollOffset = 0;
                            return;
                        }
                        else
                        {
                            cursorInPage = (short)(pageSize - 1);
                            scrollOffset = (short)(detailRows.length - pageSize);
                            return;
                        }
                    }
                    else      
                    {
                        cursorInPage--;
                        if(cursorInPage<0)
                        {
                            cursorInPage=0;
                            scrollOffset--;
                            if(scrollOffset<0)
                            {
                                scrollOffset=0;
                            }
                        } 						
                    }     						
                }
                if(Game.keyPressed(13) || Game.keyPressed(8))
                {
                    selectedIndex2++;
                    if(selectedIndex2>=detailRows.length)
                    {
                        selectedIndex2=0;
                        cursorInPage = 0;
                        scrollOffset = 0;
                        return;
                    }	
                    else
                    {
                        cursorInPage++;
                        if(detailRows.length <= pageSize)
                        {
                            if(cursorInPage >=detailRows.length)
                            { 
                                cursorInPage = (short)(detailRows.length - 1);
                            }
                        }
                        else if(cursorInPage >= pageSize)
                        {
                            cursorInPage = (short)(pageSize - 1);
                            scrollOffset++;		
                            if(scrollOffset >= detailRows.length - pageSize)
                            {
                                scrollOffset = (short)(detailRows.length - pageSize);
                            }
                        }
                    }
                }	
                if(Game.keyPressed(10) || Game.keyPressed(4))
                {								  

                }
                if(Game.keyPressed(12) || Game.keyPressed(6))
                {
                    				 
                }

                if(Game.confirmPressed() || Game.keyPressed(17))                    
                {
                    // The skill equipped is the id in column 0 of bonusTableIds at the chosen list
                    // position.
                    Game.partyList[bagIndex].equipSkill(ItemTable.bonusTableIds[selectedIndex2][0]);

                    selectedIndex2 =scrollOffset=cursorInPage=0;
                    setMode(1);
                }

                if(Game.keyPressed(18))
                {
                    detailRows = null;
                    selectedIndex2=cursorInPage=scrollOffset=0;
                    descriptionLines = null;
                    descriptions = null;
                    setMode(1);
                }

                break;
                //---------------------------------------------装备详细信息结束------------------------------------------------------//

            case 21:    //道具菜单_确定
                if(Game.keyPressed(10) || Game.keyPressed(4))
                {
                    selectedIndex--;				
                    if(selectedIndex< 0)
                    {
                        selectedIndex=helpTexts.length-1;
                    }
                }
                if(Game.keyPressed(12) || Game.keyPressed(6))
                {
                    selectedIndex++;
                    if(selectedIndex>=helpTexts.length)
                    {
                        selectedIndex=0;
                    }
                }			

                if (Game.confirmPressed() || Game.keyPressed(17))
                {
                    switch (selectedIndex)
                        {
                        case 0:		//是	
                            // Item ids are grouped by thousands. Ids whose thousands value is 6
                            // live in the gained-armor list and are removed by list position;
                            // every other id is removed by id, one at a time.
                            switch(currentList[selectedIndex2][0]/1000)
                                {
                                case 6:
                                    ItemTable.trimGainedArmor((short)selectedIndex2);
                                    break;

                                default:
                                    ItemTable.removeGainedTool(currentList[selectedIndex2][0],(short)1);
                                    break;	
                            }  

                            // The extraction reward is read from the item's data, at index 3 for
                            // the thousands-6 group and at index 1 for the others. It is credited
                            // after the item is removed, so the list can shrink before the
                            // rebuild.
                            Player.seqId+=ItemTable.getItemData(currentList[selectedIndex2][0])
                                    [currentList[selectedIndex2][0]/1000 ==6?3:1];     //法器是第3个参数，其他是第一个参数

                            // The list is rebuilt and the cursor is reset to the top, because
                            // removing the item can change the list's length or empty it. A null
                            // list leaves the description untouched.
                            selectTabList();
                            selectedIndex2 = 0;
                            cursorInPage = 0;
                            scrollOffset = 0;
                            if(currentList != null)
                            {
                                loadItemData(currentList[selectedIndex2][0]);
                            }
                            setMode(2);		
                            break;

                        case 1:		//否		
                            setMode(2);
                            break;	
                    }
                }
                if (Game.keyPressed(18))
                {
                    setMode(2);	
                }
                break;

            case 30:    //合成确定界面-数量
                if(Game.keyPressed(11) || Game.keyPressed(2))
                {
                    craftCount--;
                    if(craftCount <1)
                    {
                        // The amount wraps between 1 and maxLevel in both directions.
                        craftCount = maxLevel;
                    }
                }
                if(Game.keyPressed(13) || Game.keyPressed(8))
                {
                    craftCount++;
                    if(craftCount > maxLevel)
                    {
                        craftCount = 1;
                    }
                }
                if(Game.keyPressed(10) || Game.keyPressed(4))
                {
                }
                if(Game.keyPressed(12) || Game.keyPressed(6))
                { 
                }
                if (Game.confirmPressed() || Game.keyPressed(17))
                {
                    // Picking an amount leads to a yes/no confirmation. Only "yes" spends
                    // anything, and both answers return to the craft list.
                    selectedIndex=0;
                    helpTexts = new String[] { "是", "否" };
                    this.setMode(31);
                }
                if (Game.keyPressed(18))      
                {
                    setMode(3);
                }	
                break;			


            case 31:  //合成道具确认界面
                if(Game.keyPressed(11) || Game.keyPressed(2))
                {
                }
                if(Game.keyPressed(13) || Game.keyPressed(8))
                { 
                }				
                if(Game.keyPressed(10) || Game.keyPressed(4))
                {
                    selectedIndex--;
                    if(selectedIndex< 0)
                    {
                        selectedIndex = helpTexts.length-1;
                    }
                }
                if(Game.keyPressed(12) || Game.keyPressed(6))
                {
                    selectedIndex++;
                    if(selectedIndex>=helpTexts.length)
                    {
                        selectedIndex=0;
                    }
                }
                if (Game.confirmPressed() || Game.keyPressed(17))
                {
                    switch(selectedIndex)
                    {
                        case 0:    
                            // The total cost and all material amounts scale linearly with
                            // craftCount. This dialog spends them and adds craftCount of the
                            // product in one step.
                            int costInt = craftList[selectedIndex2][5]*craftCount;

                            // The removal amount is cast to short, so per-batch amount times
                            // craftCount has to fit in a short.
                            ItemTable.removeGainedTool(craftList[selectedIndex2][1],(short) (craftList[selectedIndex2][2]*craftCount));
                            // A second-material id of -1 means there is nothing to remove for it.
                            if(craftList[selectedIndex2][3]!=-1)      		//有第2种材料时才消耗
                            {
                                ItemTable.removeGainedTool(craftList[selectedIndex2][3],(short) (craftList[selectedIndex2][4]*craftCount));	
                            }                     		
                            reduceStamina(costInt);				

                            ItemTable.addGained(craftList[selectedIndex2][0], (short)craftCount);						

                            break;		  				 
                    }
                    // The craft list is shown again whether or not anything was crafted.
                    setMode(3);
                }
                if (Game.keyPressed(18))      
                {
                    setMode(3);
                }	
                break;

            case 51:   //保存确定界面
                if(Game.keyPressed(11) || Game.keyPressed(2))
                {
                    // An empty save slot is shown as "空". Moving between options is blocked there
                    // so the choice stays on Save, since an empty slot cannot be loaded.
                    if(Game.saveSlotNames[Game.menuCursor][0].equals("空"))               //当前是空
                    {
                        return;
                    }
                    selectedIndex--;
                    if(selectedIndex< 0)
                    {
                        selectedIndex = helpTexts.length-1;
                    }
                }
                if(Game.keyPressed(13) || Game.keyPressed(8))
                {
                    if(Game.saveSlotNames[Game.menuCursor][0].equals("空"))               //当前是空
                    {
                        return;
                    }
                    selectedIndex++;
                    if(selectedIndex>=helpTexts.length)
                    {
                        selectedIndex=0;
                    }
                }

                if (Game.confirmPressed() || Game.keyPressed(17))
                {
                    switch (selectedIndex)
                        {
                        case 0:		//保存	
                            // prepareSave runs before writeSave. The result screen follows only
                            // after both calls return.
                            Util.prepareSave();
                            Util.writeSave();  
                            setMode(52);		

                            break;


                        case 1:		//读取
                            // This check is repeated because confirm can arrive with Load
                            // selected. An empty slot makes the confirm do nothing.
                            if(Game.saveSlotNames[Game.menuCursor][0].equals("空"))               //当前是空
                            {
                                return;
                            }
                            // gameFlag is set before the state change, and the menu's tab and list
                            // state are cleared so the menu opens fresh later.
                            Game.instance.gameFlag=1;						
                            isLoaded=false;
                            highlightedTab= -1;
                            menuState=0;
                            selectedIndex2=cursorInPage=scrollOffset=0;
                            Game.changeState((byte) 9);						
                            break;					 
                    }
                }
                if (Game.keyPressed(18))      
                {
                    setMode(5);
                }	
                break;

            case 52:   //保存结果
                if (Game.confirmPressed() || Game.keyPressed(17))         	   
                {
                    setMode(5);        	
                }
                break;					


            case 60:  //法魂不足提示
                // This uses the same 12-tick hold as the upgrade result. delayTicks is shared, and
                // each notice sets it back to 12 when it closes.
                if(delayTicks!= 0)
                {
                    delayTicks-- ;
                    return;
                }
                if (Game.confirmPressed() || Game.keyPressed(17))
                {
                    setMode(10);	
                    delayTicks = 12;	
                }
                break;

            case 123:  //任务
            case 130:  //合成提示
                // Modes 123 and 130 share this notice handling and both return to the equipment
                // page.
                if(delayTicks!= 0)
                {
                    delayTicks-- ;
                    return;
                }
                if (Game.confirmPressed() || Game.keyPressed(17))
                {
                    setMode(1);	
                    delayTicks = 12;	
                }

                break;		

            default:		                                	             					
                break;                                                         	
        }                                                             
    }                                                             

}
