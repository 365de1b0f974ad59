/*
 * Runs an in-game shop that charges purchases by text message and grants the bought item once the
 * message is reported sent. enter picks the starting screen from the mode and sets up the worker
 * thread. run then loops updateState and repaint until finished is set, while keyPressed routes
 * keys by m_state. State 5 or 6 is the item menu, 1 shows an item's text or the phone-number entry
 * (cursor -1), 2 is sending, 3 is failure and 4 is success. Send status is read from static
 * SmsSender flags, and handleResultAction writes the reward into GameCanvas and HeroSprite before
 * finish restores play.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SmsMenuCanvas extends Canvas implements Runnable {
    /**
     * The run loop ends only when this is true; nothing shown here sets it.
     */
    public boolean finished;           // 线程是否结束
    /**
     * Digits typed on the number screen, capped at 11 by handleKey and sent as the destination
     * when cursor is -1.
     */
    public String inputText = "";      // 手机号
    /**
     * Item index into m_Items and m_messages; -1 selects the phone-number entry screen instead.
     */
    public int cursor;                 // 选中菜单
    public String infoText = "";       // 获取信息
    public SmsSender sender;           // 发送短信项
    public Thread worker;              // 运行线程
    /**
     * Cleared by finish and by the static initializer.
     */
    public static boolean busy;
    /**
     * serviceCode and portCode are joined with no separator inside every command text sent to this
     * number.
     */
    public static String serviceNumber = "106600000000";      // 短信号码
    public static String serviceCode = "YOUR_SERVICE_CODE";   // 短信指令代码
    public static String portCode = "YOUR_PORT_CODE";         // 短信指令端口号
    public String[] m_Items = { "1.购买无限子弹",
                                "2.购买银弹",
                                "3.升级为雷霆之斧",
                                "4.购买高效医用包" };
    /**
     * 1 and 2 make back actions return to menu state 5 or 6; any other value makes them call
     * finish.
     */
    public int m_mode = 1;
    public int m_state = 1;
    /**
     * Paint-count timer for the failure and success screens; the sending screen resets it so both
     * start from zero.
     */
    public int counter;
    public static Image m_arrimg_up;
    public static Image m_arrimg_down;

    public String[] m_messages = { "见鬼！子弹快用光了！去哪里弄更多的子弹？(mira激活)",
                                   "这里有些银色的子弹，看上去还不错！(mira激活)",
                                   "我宁愿用这把斧头当锯子用！等等，这把斧好像有点不寻常！还是我眼花了？(mira激活)",
                                   "药物！药物！我需要更多的药物！(mira激活)",
                                   "艾米莉究竟是谁？她为什么要见约翰？他们之间有什么不可告人的秘密？(mira激活)",
                                   "这是什么？怎么会有如此恐怖的生物？怨灵？外星人？还是什么？？这一切的背后究竟隐藏着什么？(mira激活)",
                                   "事情的真相终于呈现了。但还有一些事情让人费解……(mira激活)",
                                   "放弃了吗？就这样放弃寻找真相的勇气了吗？不！不可以，我不能就这样死去！(mira激活)" };

    public SmsMenuCanvas() {
        finished = false;
        counter = 0;

        setFullScreenMode(true);
    }

    /**
     * With mode 1 the cursor from kind is replaced by 0, and with mode 2 by 4; only other modes
     * open state 1 on item kind. When start is false the caller must start worker, or no send
     * status is ever polled.
     */
    public final void enter(int kind, Display parent, Canvas mcanvas, GameListener listener, boolean start,int mode) {
        cursor = kind;
        sender = SmsSender.create();
        sendPending = false;

        m_mode = mode;
        if (m_mode==1)
        {
            m_state = 5; //menu
            cursor = 0;
        }
        else
        if (m_mode==2)
        {
        m_state = 6; //menu
        cursor = 4;
        }
        else
        m_state = 1;

        worker = new Thread(this);
        if (start) {
            worker.start();
        }

        Assets.reload();

    }
    /**
     * Items are applied here only when no send succeeded: cursor 7 sets player and ui flags, and 4
     * to 6 move GameCanvas2 to state 2. The Renderer reset runs in all cases.
     */
    public final void finish()
    {
        if (SmsSender.isSent()==false)
        {
        if (cursor==7)
        {
        GameCanvas.uiFlags|=0x10;
        GameCanvas.consumePendingReload();
        GameCanvas.player.extraB=32;
        GameCanvas.player.extraC=3;
        GameCanvas.uiFlags|=0x4000000;
        }

        if (cursor==4 || cursor==5 || cursor==6)
        {
        GameCanvas2.nextState=2;
        GameCanvas2.flags|=2;
        GameCanvas2.flags|=8;
        Assets.reload();
        }
        }
        Renderer.resetCounter=0;
        Renderer.active=false;
        Renderer.phase=0;
        // The shop took the releases of keys held when it opened: play goes on with none held.
        Renderer.resetKeys();

        busy=false;
        GameCanvas.animTick=0;
    }

    /**
     * Marks that the first message of the number-entry flow is out, so updateState must follow it
     * with the second message.
     */
    public boolean sendPending;
    public int runCount;

    static {
        busy = false;
    }

    public final void drawScrollArrows(Graphics g) {
        // Images load once; a load failure is swallowed and leaves them null.
        if (m_arrimg_up==null)
        try {
            m_arrimg_up=Image.createImage("/up.png");
            m_arrimg_down=Image.createImage("/down.png");
        } catch (Exception e) {
        }
        // Anchor 0x11 is TOP|HCENTER, so each arrow is centred on the width, 20 and 10 pixels
        // above the bottom.
        if (canScrollUp())
            g.drawImage(m_arrimg_up, this.getWidth()/2, this.getHeight()-20, 0x11);
        if (canScrollDown())
            g.drawImage(m_arrimg_down, this.getWidth()/2, this.getHeight()-10, 0x11);
    }

    public final void paint(Graphics g) {
        // The screen is left as it was whenever GameCanvas.checkTamper12() reports true.
        if (GameCanvas.checkTamper12())
            return;

        System.out.println("m_state = "+m_state);
        // The whole screen is redrawn on every call, so each state draws all it shows.
        g.setClip(0, 0, 1000, 1000);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(255, 255, 255);
        switch (m_state)
        {
            case 1:
                // 号码输入界面
                if (this.cursor==-1)
                {
                g.drawRect(this.getWidth()/2-60, 2, 120, 20);
                g.drawString(inputText+"", this.getWidth()/2, 3, 17);
                    this.drawWrappedText(g, this.infoText, 5, 25, this.getWidth()-10, this.getHeight()-50);
                    this.drawScrollArrows(g);
                if (inputText.length()==0)
                    this.drawSoftKeys(g, "", "返回");
                else
                this.drawSoftKeys(g, "确定", "返回");
                return;
                }
                System.out.println("showmessage[m_kind]"+m_messages[cursor]+" "+cursor);
                {
                    // Items 0 and 2 can be bought once; their HeroSprite flags are set by
                    // handleResultAction and show this notice instead of the offer.
                    if (cursor==0 && HeroSprite.locked==true)
                    {
                    this.drawWrappedText(g,"您已经购买过此道具", 20,20 , this.getWidth()-10, this.getHeight()-45);
                    }
                    else
                        if (cursor==2 && HeroSprite.nearTarget==true)
                    {
                    this.drawWrappedText(g,"您已经购买过此道具", 20,20, this.getWidth()-10, this.getHeight()-45);
                    this.drawSoftKeys(g, "确定", "返回");
                    }
                        else
                    this.drawWrappedText(g,m_messages[cursor], 5,5, this.getWidth()-10, this.getHeight()-30);
                }
                    this.drawScrollArrows(g);

                    // With bit 1 of slotData[0] clear, item 2 offers no confirm key, and handleKey
                    // also leaves before starting the send.
                    if ((GameCanvas.slotData[0] & 2)==0 && cursor==2)
                    this.drawSoftKeys(g, "", "返回");
                    else
                this.drawSoftKeys(g, "确定", "返回");
                return;
            case 2:
                g.drawString("正在发送中", this.getWidth()/2, this.getHeight()/2, 0x11);
                // run repaints without pause, so this is a timeout counted in paints: after 201 of
                // them with no result the failure screen shows.
                if (runCount++>200)
                {
                this.m_state = 3;
                }
                counter=0;
                break;
            case 3:
                g.drawString("短信发送失败", this.getWidth()/2, this.getHeight()/2, 0x11);
                counter++;
                // After 11 paints the failure screen acts like a back key press, returning to the
                // menu or finishing.
                if (counter>10)
                {
                    this.handleResult(1, 900008);
                    return;
                }
                break;
            case 4:
                g.drawString("短信发送成功(mira激活)", this.getWidth()/2, this.getHeight()/2, 0x11);
                counter++;
                // After 11 paints the success screen acts like a confirm press, granting the item
                // and calling finish. No return follows, so painting carries on in this state.
                if (counter>10)
                {
                    this.handleResultAction(1, 900009);
                }
            break;
            case 5:
            case 6:
                for (int index=0;index<this.m_Items.length;index++)
            {
                    // Unselected items draw in red and the selected one in white, 20 pixels apart;
                    // anchor 20 is TOP|LEFT.
                    int color=0xff0000;
                    if (cursor==index)
                        color=0xffffff;
                    g.setColor(color);
                    g.drawString(m_Items[index], 20, 20+index*20, 20);
                }

                    if (m_arrimg_up==null)
                    try {
                        this.m_arrimg_up=Image.createImage("/up.png");
                        this.m_arrimg_down=Image.createImage("/down.png");
                    } catch (Exception e) {
                    }

                    {
                    // Unlike drawScrollArrows, the menu draws both arrows at all times.
                    int idx=this.getWidth()>>1;
                    int idy=this.getHeight()-20;
                    g.drawImage(m_arrimg_up, idx, idy, 0x11);

                    idx=this.getWidth()>>1;
                    idy=this.getHeight()-10;
                    g.drawImage(m_arrimg_down, idx, idy, 0x11);
                }
                this.drawSoftKeys(g, "选择", "返回");
                return;
        }
    }

    /**
     * Called on every loop of run; it maps the static SmsSender flags to the success or failure
     * screen. Failure is checked last, so it wins if both flags are set, and any exception leaves
     * the state as it was.
     */
    public final void updateState() {
        try {
            if (sender == null) {
                return;
            }

            if (SmsSender.isSent()) {
                m_state = 4;
                // 号码短信发送成功后, 再把该号码发给服务号
                if (cursor==-1 && this.sendPending)
                {
                   this.sender=SmsSender.create();
                   sender.sendSms(serviceNumber, "BXTJ00 " + serviceCode
                                            + portCode + " " + inputText);
                    Thread thread=new Thread(sender);
                    m_state = 2;
                    runCount=0;
                    sendPending=false;
                    thread.start();
                }
                sendPending=false;
            }
            if (SmsSender.isFailed()) {
                m_state = 3;
                sendPending=false;
            }
        } catch (Exception e) {
        }
    }

    /**
     * No pause between loops: every pass polls the send status and asks for a repaint.
     */
    public final void run() {
        while (finished != true) {
            updateState();
            repaint();
        }
    }
    public boolean noClip=false;

    /**
     * Raw keyCode is passed on with the translated value, since digit and '*' handling checks the
     * raw character. Keys are ignored while sending.
     */
    public final void keyPressed(int keyCode) {
        int keyState=this.translateKey(keyCode);
        switch (m_state)
        {
            case 1:
                handleKey(keyCode, keyState);
                return;
            case 2:
                return;
            case 3:
                this.handleResult(keyCode, keyState);
                return;
            case 4:
                this.handleResultAction(keyCode, keyState);
                return;
            case 5:
            case 6:
                handleMenuKey(keyCode, keyState);
                return;
        }
    }
    public final void handleMenuKey(int keyCode,int keyState)
    {
        // 数字键直接选择菜单项
        if (keyCode>='1' && keyCode<='0'+m_Items.length)
        {
        cursor=keyCode-'1';
        m_state=1;
        return;
        }

        if (keyCode<'0' || keyCode>'9')
        {
        if (keyState==900009) // 左软键
        {
            m_state=1;
            return;
        }
        if (keyState==900008) // 右软键
        {
            finish();
            return;
        }

        if (keyState==UP)
        {
            cursor--;
        }
        if (keyState==DOWN)
        {
            cursor++;
        }
        // Adding the length before the modulo wraps moves past either end: cursor -1 becomes 3,
        // and 4 becomes 0.
        cursor+=m_Items.length;
        cursor%=m_Items.length;
        }
    }
    public final void resetScroll()
    {
        m_scrollIndex=0;
    }

    public String[] messageline_array;
    public int m_scrollIndex;
    public int m_showlines;
    public String lastText = "";

    /**
     * Splits text into messageline_array for drawWrappedText, keeping the split and scroll
     * position while the text is unchanged. x and y are not used here.
     */
    public final void wrapText(Graphics g, String text, int x, int y, int width, int height) {
        if (GameCanvas.checkTamper12())
            return;

        // Visible line count, counting each line as font height plus 2; for example height 275
        // with a 16-pixel font gives 15.
        m_showlines=height/(g.getFont().getHeight()+2);

        // The two added spaces let the last loop step, which stops one character short, still take
        // every real character.
        if (text==null)
            text="  ";
        else
            text+="  ";

        // 文本未变化时保留已分好的行和滚动位置
        if (lastText!=null)
        {
            // The stored text holds the two added spaces, so the same input matches on the next
            // paint and scrolling is kept.
            if (lastText.compareTo(text)==0)
            return;
            else
            {
            resetScroll();
            lastText=text;
            }
        }
        else
            lastText=text;

        // At most 99 lines are kept, since the loop stops once lineCount passes 98; the rest of a
        // longer text is dropped.
        String[] lines=new String[100];
        int startIndex=0;
        int lineCount=0;
        // '^' 强制换行, 超出宽度时自动换行
        for (int index=0;index<text.length() && lineCount<=100-2;index++)
        {
            char ch=text.charAt(index);
            // A '^' ends the line at once and is not drawn.
            if (ch=='^')
            {
                String line=text.substring(startIndex,index);
                startIndex=index+1;
                lines[lineCount++]=line;
            }
            else
            if (index==text.length()-1)
            {
                String line=text.substring(startIndex,index);
                lines[lineCount++]=line;
                break;
            }
            else
            {
            String line=text.substring(startIndex,index);
		// When the text so far reaches the width, the line ends one character early and the next
		// line starts with the character that reached it.
		if (g.getFont().stringWidth(line)>=width)
                {
                            line=text.substring(startIndex,index-1);
                            startIndex=index-1;
                            lines[lineCount++]=line;
                }
            }
        }
        if (this.messageline_array!=null)
        {
            for (int index=0;index<messageline_array.length;index++)
            messageline_array[index]=null;
            messageline_array=null;
        }
        if (messageline_array==null)
        {
        // Sized to the lines found, so drawing and scroll limits use exactly lineCount entries.
        messageline_array = new String[lineCount];
            for (int index=0;index<messageline_array.length;index++)
            messageline_array[index]=lines[index];
        }

        for (int index=0;index<lines.length;index++)
        lines[index]=null;
    }

    /**
     * Wraps the text first, since drawing relies on messageline_array and m_showlines set by
     * wrapText.
     */
    public final void drawWrappedText(Graphics g, String text,
            int x, int y, int width, int height){

        wrapText(g, text, x, y, width, height);

        if (noClip==false)
        g.setClip(x, y, width, height);

        // Draws at most m_showlines plus one lines from the scroll position. The step is font
        // height plus 1, one pixel under what wrapText used to count lines, so the extra line
        // fits.
        for (int i = m_scrollIndex; i < messageline_array.length && i < m_scrollIndex + m_showlines + 1; i++) {
            int w=x;
            int h=y;
        g.drawString(messageline_array[i], w, h, 20);
        y += g.getFont().getHeight() + 1;
        }
        // Clip is reset to a fixed 220 by 220 area afterwards.
        g.setClip(0, 0, 220, 220);
    }  

    /**
     * scroll up.
     */
    public final void scrollUp() {
        if (m_scrollIndex <= 0) {
            return;
        } else {
            m_scrollIndex--;
        }
    }

    /**
     * get scroll up enable.
     */
    public final boolean canScrollUp() {
        if (messageline_array == null) {
            return false;
        }
        if (m_scrollIndex > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * scroll down.
     */
    public final void scrollDown() {
        // Scrolling stops once the last line is in view: with 20 lines and 15 shown, the index
        // stops at 5.
        if (m_scrollIndex + m_showlines >= messageline_array.length) {
            return;
        } else {
            m_scrollIndex++;
        }
    }

    /**
     * get scroll down enable.
     */
    public final boolean canScrollDown() {
        if (messageline_array == null) {
            return false;
        }
        if (m_scrollIndex + m_showlines < messageline_array.length) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * An empty label draws nothing. The left label sits at x 1 and the right one is right-aligned
     * one pixel from the edge, both on the bottom font row.
     */
    public final void drawSoftKeys(Graphics g,String leftLabel,String rightLabel){
        int anchor;
        g.setClip(0, 0, 500, 500);
        g.setColor(255, 255, 255);
        if (leftLabel.length()>0)
        {
            anchor= Graphics.TOP | Graphics.LEFT;
            int y = this.getHeight() - g.getFont().getHeight();
            g.drawString(leftLabel, 1, y, anchor);
        }

        if (rightLabel.length()>0)
        {
        anchor= Graphics.TOP | Graphics.LEFT;
        int y = this.getHeight() - g.getFont().getHeight();
        g.drawString(rightLabel, this.getWidth()
                - g.getFont().stringWidth(rightLabel) - 1, y, anchor);
        }
    }

    /**
     * Either soft key leaves the failure screen: back to the menu with a new sender in modes 1 and
     * 2, else finish. Other keys are ignored.
     */
    public final void handleResult(int keyCode, int keyState)
    {
            if (GameCanvas.checkTamper12())
                return;
            switch (keyState)
        {
            case 900008:
            case 900009:
            if (this.m_mode==1)
            {
            m_state=5; //menu
            this.sender=SmsSender.create();
            return;
            }
            if (this.m_mode==2)
            {
            m_state=6; //menu
            this.sender=SmsSender.create();
            return;
            }
            this.finish();
            return;
        }
    }
    /**
     * Either soft key confirms success: the item for cursor is granted, then finish runs. Cursors
     * 4 to 6 grant nothing here and are handled in finish.
     */
    public final void handleResultAction(int keyCode, int keyState)
    {
        if (GameCanvas.checkTamper12())
            return;
        switch (keyState)
        {
            case 900008:
            case 900009:
                // 发送成功, 发放所购买的道具
                switch (this.cursor)
                {
                    default:
                        break;
                    case 0: // 无限子弹
                    {
                        // Slot 18 is set to 100 only when it is zero, and the locked flag marks
                        // item 0 as bought.
                        if (GameCanvas.slotData[18]==0)
                            GameCanvas.slotData[18]=100;
                        HeroSprite.locked = true;
                    }
                        break;
                    case 1: // 银弹
                        GameCanvas.slotData[19]++;
                        break;
                    case 2: // 雷霆之斧
                        HeroSprite.nearTarget = true;
                        break;
                    case 3: // 高效医用包
                        HeroSprite.paused = true;
                        GameCanvas.slotData[20] += 12;
                        break;
                    case 7:
                        // Cursor 7 writes the player's maximum health as a short into slotData at
                        // offset 2.
                        Renderer.writeShort(GameCanvas.slotData, 2, (short) GameCanvas.player.maxHealth);
                        GameCanvas.cursorIndex = 880;
                        break;
                }
                finish();
                return;
        }
    }
    
    /**
     * Keys on the item or number screen: arrows scroll the text, the right soft key goes back, the
     * left one starts the purchase. Digit and '*' keys then edit inputText.
     */
    public final void handleKey(int keyCode, int keyState)
    {
        if (GameCanvas.checkTamper12())
            return;
        // 输入号码时, 数字键2和8不作为方向键
        if (cursor!=-1 || 
                (cursor==-1 && keyCode != KEY_NUM2 && keyCode != KEY_NUM8))
                switch (keyState)
                {
                case UP:
                    this.scrollUp();
                break;
                case DOWN:
                    this.scrollDown();
                break;
            case 900008: // 右软键
                if (this.m_mode==1)
                {
                m_state=5; //menu
                this.sender=SmsSender.create();
                }
                else
                if (this.m_mode==2)
                {
                m_state=6; //menu
                this.sender=SmsSender.create();
                }
                else
                this.finish();
                // An item already bought ends the shop instead of returning to the menu.
                if (cursor==0 && HeroSprite.locked==true)
                {
                finish();
                return;
                }
                if (cursor==2 && HeroSprite.nearTarget==true)
                {
                finish();
                return;
                }
                break;
            case 900009: // 左软键
                if (cursor==0 && HeroSprite.locked==true)
                {
                finish();
                return;
                }
                if (cursor==2 && HeroSprite.nearTarget==true)
                {
                finish();
                return;
                }
                
                switch (this.cursor)
                {
                case -1:

                    if (inputText.length()>0)
                    {
                            // Nothing is sent while no number is typed.
                            sender.sendSms(inputText, "A good game for you ~! wait a push connect~!");
                        }
                        else return;
                        
                        sendPending=true;
                    break;
                    
                case 0:
                    this.sender.sendSms(serviceNumber, "YXBY10 "+serviceCode+portCode+" "+"IF12");
                    break;
                case 1:
                    this.sender.sendSms(serviceNumber, "YXBY10 "+serviceCode+portCode+" "+"IF12");
                    break;
                case 2:
                    this.sender.sendSms(serviceNumber, "YXBY10 "+serviceCode+portCode+" "+"IF12");
                    // When bit 1 of slotData[0] is clear this returns before the thread is
                    // started, so the screen stays in state 1.
                    if ((GameCanvas.slotData[0] & 2)==0)
                    return;
                    break;
                case 3:
                    this.sender.sendSms(serviceNumber, "YXBY10 "+serviceCode+portCode+" "+"IF11");
                    break;
                case 4:
                    this.sender.sendSms(serviceNumber, "YXBY10 "+serviceCode+portCode+" "+"IF11");
                    break;
                case 5:
                    this.sender.sendSms(serviceNumber, "YXBY10 "+serviceCode+portCode+" "+"IF11");
                    break;
                case 6:
                    this.sender.sendSms(serviceNumber, "YXBY10 "+serviceCode+portCode+" "+"IF11");
                    break;
                case 7:
                    this.sender.sendSms(serviceNumber, "YXBY10 "+serviceCode+portCode+" "+"IF5");
                    break;
                }
                
                // The send runs on its own thread; updateState sees the result through the
                // SmsSender flags and moves on from state 2.
                Thread thread=new Thread(sender);
                m_state = 2;
                runCount=0;
                thread.start();
                break;
                }
        // Digits are added on every screen, not only the number screen, and input stops at 11
        // characters.
        if (keyCode>='0' && keyCode<='9')
        {
            if (inputText.length()<11)
                inputText+=(char)keyCode;
            return;
        }
        
        // '*' deletes the last digit and does nothing on empty input.
        if (keyCode=='*')
        {
        if (inputText.length()>=1)
        inputText=inputText.substring(0,inputText.length()-1);
        return;
        }
    }

    public final void keyReleased(int keyCode) {
    }
    
    /**
     * Returns 0 when GameCanvas.checkTamper16() reports true. Raw codes -6 and -7 become the left
     * and right soft key values, and other keys become game actions. If getGameAction throws, the
     * raw code is returned, so it can match the digit checks.
     */
    public final int translateKey(int key) {
    	if (GameCanvas.checkTamper16()) return 0;

        if (key==-6)
        {
        return 900009; // 左软键
        }
        if (key==-7)
        {
        return 900008; // 右软键
        }
        try
        {
       int keyState=super.getGameAction(key);
       return keyState;
        }
        catch (Exception err)
        {
       return key;
        }
    }
}
