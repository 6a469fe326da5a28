package com.ralvidor;

import com.ralvidor.gfx.Graphics2;
import com.ralvidor.maglet.Maglet;
import com.ralvidor.maglet.MagletCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/*
    SoftKeyManager 是 Kahuna 游戏中用于绘制和管理软键标签的工具类。它的主要功能是：

    1.在游戏屏幕上绘制左、中、右软键文字标签
    2.支持自定义背景色和文字颜色
    3.动态设置或清除软键标签
    4.在游戏屏幕底部绘制软键提示区域
    
*/
public class SoftKeyManager{
    private static final Font defaultFont = Font.getDefaultFont();

    // 存储右软键命令对象
    private Command rightCommand;
    // 存储左软键命令对象
    private Command leftCommand;
    // 存储中软键命令对象
    private Command centerCommand;

    // 当前显示中的 Displayable 对象（可能是某个界面或游戏屏幕）
    private Displayable displayable = null;

    // 中软键是否可见（默认为 false）
    private boolean centerVisible = false;
    // 左软键是否可见（默认为 false）
    private boolean leftVisible = false;
    // 右软键是否可见（默认为 false）
    private boolean rightVisible = false;

    // 软键指示器的高度（通常是字体高度）
    private int barHeight;
    // 软键指示器背景颜色
    private int backgroundColor;
    // 软键标签的文字颜色
    private int textColor;

    // 用于显示软键标签的字体
    private Font font = defaultFont;

    /**
     * 构造函数：初始化软键管理器
     * @param canvas 所属的画布
     */
    public SoftKeyManager(MagletCanvas canvas) {
        // 设置默认文字颜色为黑色
        setTextColor(0x000000);
        // 根据默认字体高度设置软键栏高度
        barHeight = defaultFont.getHeight();
        // 设置默认背景颜色为白色
        setBackgroundColor(0xFFFFFF);
    }


    /*
    功能: 绘制所有启用的软键（左、右、中），并在底部显示其文字标签

    参数:g: 要绘制到的 Graphics2 对象

    返回: boolean: 总是返回 true

    */
    public boolean paint(Graphics2 g) {
        // 获取屏幕宽度和高度
        int dispWidth = Maglet.getCanvas().getWidth();
        int dispHeight = Maglet.getCanvas().getHeight();

        // 设置绘图颜色为背景色
        g.setColor(backgroundColor);
        // 绘制软键区域背景（从底部向上高出 barHeight 像素）
        g.fillRect(0, dispHeight - barHeight, dispWidth, barHeight);
        // 设置字体
        g.getGraphics().setFont(font);
        // 设置文字颜色
        g.setColor(textColor);
        // 计算各软键标签的位置
        int leftIndicatorX = 0, centerIndicatorX = dispWidth / 2, rightIndicatorX = dispWidth;
        int leftIndicatorY, centerIndicatorY, rightIndicatorY;
        leftIndicatorY = centerIndicatorY = rightIndicatorY = dispHeight - barHeight;

        // 如果左软键可见，绘制其标签
        if (leftVisible) {
            // 左对齐绘制左软键标签
            g.drawString(leftCommand.getLabel(), leftIndicatorX, leftIndicatorY, Graphics.TOP | Graphics.LEFT);
        }
        // 如果右软键可见，绘制其标签
        if (rightVisible) {
            // 右对齐绘制右软键标签
            g.drawString(rightCommand.getLabel(), rightIndicatorX, rightIndicatorY, Graphics.TOP | Graphics.RIGHT);
        }
        // 如果中软键可见，绘制其标签
        if (centerVisible) {
            // 中心对齐绘制中软键标签
            g.drawString(centerCommand.getLabel(), centerIndicatorX, centerIndicatorY, Graphics.TOP | Graphics.HCENTER);
        }

        // 成功绘制
        return true;
    }

    /**
     * 设置软键指示器的背景颜色
     * @param color 24位 RGB 颜色值
     */
    public void setBackgroundColor(int color) {
        backgroundColor = clampColor(color);
    }

    /**
     * 设置软键指示器的文字颜色
     * @param color 24位 RGB 颜色值
     */
    public void setTextColor(int color) {
        textColor = clampColor(color);
    }

    /**
     * 获取软键指示器的高度
     * @return 高度（像素）
     */
    public int getBarHeight() {
        return barHeight;
    }

    /**
     * 添加左软键命令和右软键命令
     * @param left 左软键命令
     * @param right 右软键命令
     * @return 是否成功添加
     */
    public boolean setLeftAndRightCommands(Command left, Command right) {
        boolean success = true;
        clearSoftKeys();

        success = success && setSoftKey(left, 1);
        success = success && setSoftKey(right, 2);

        return success;
    }

    /**
     * 通过字符串标签设置左右软键（使用默认类型和优先级）
     * @param leftLabel 左软键标签
     * @param rightLabel 右软键标签
     * @return 是否成功设置
     */
    public boolean setSoftKeyLabels(String leftLabel, String rightLabel) {
        return setSoftKeysWithPriority(leftLabel, Command.SCREEN, (short) 2, rightLabel, Command.ITEM, (short) 3);
    }

    /**
     * 设置左右软键（带完整参数）
     * @param leftLabel 左软键标签
     * @param leftType 左软键命令类型
     * @param leftPriority 左软键命令优先级
     * @param rightLabel 右软键标签
     * @param rightType 右软键命令类型
     * @param rightPriority 右软键命令优先级
     * @return 是否成功设置
     */
    public boolean setSoftKeysWithPriority(String leftLabel, int leftType, short leftPriority,
                                           String rightLabel, int rightType, short rightPriority) {
        return setLeftAndRightCommands(new Command(leftLabel, leftType, leftPriority),
                new Command(rightLabel, rightType, rightPriority));
    }

    /**
     * 设置指定模式下的软键
     * @param softkey 软键对象
     * @param mode 模式（1: 左键, 2: 右键；其它值返回 false）
     * @return 是否成功设置
     */
    public boolean setSoftKey(Command softkey, int mode) {
        boolean success = true;
        Command oldKey = null;
        boolean wasVisable = false;
        try {
            switch (mode) {
                case 0:
                    success = false;
                    break;
                case 1:
                    oldKey = leftCommand;
                    wasVisable = leftVisible;
                    leftCommand = softkey;
                    leftVisible = softkey != null;
                    break;
                case 2:
                    oldKey = rightCommand;
                    wasVisable = rightVisible;
                    rightCommand = softkey;
                    rightVisible = softkey != null;
                    break;
                default:
                    success = false;
            }
        } catch (NullPointerException npe) {
            success = false;
        }
        oldKey = null;
        System.gc();
        return success;
    }

    /**
     * 清除所有软键（从默认命令列表中移除它们）
     */
    public void clearSoftKeys() {
        int counter = 0;
        try {
            clearSoftKey(counter++);
            clearSoftKey(counter++);
            clearSoftKey(counter++);
        } catch (IllegalArgumentException npe) {
            System.out.println("!!!SoftKeyManager.clearSoftKeys()[" + String.valueOf(counter) + "] : " + "Invalid position constant.");
        }
    }

    /**
     * 清除指定位置的软键（支持完整的位置常量）
     * @param position 软键位置（0: 中软键, 1: 左键, 2: 右键）
     */
    public void clearSoftKey(int position) {
        Command oldCommand;
        boolean oldVisibility;

        switch (position) {
            case 0: // 中软键
                oldCommand = centerCommand;
                oldVisibility = centerVisible;
                centerCommand = null;
                centerVisible = false;
                break;
            case 1: // 左软键
                oldCommand = leftCommand;
                oldVisibility = leftVisible;
                leftCommand = null;
                leftVisible = false;
                break;
            case 2: // 右软键
                oldCommand = rightCommand;
                oldVisibility = rightVisible;
                rightCommand = null;
                rightVisible = false;
                break;

            default:
                throw invalidPositionException(position);
        }

        // 如果该软键之前可见且屏幕存在，则移除命令
        if (oldVisibility && displayable != null)
            displayable.removeCommand(oldCommand);

        // 清理引用并建议 GC 回收
        oldCommand = null;
        System.gc();
    }

    /**
     * 将颜色值限制在 0x000000 到 0xFFFFFF 之间
     * @param color 输入颜色值
     * @return 修正后的颜色值
     */
    private int clampColor(int color) {
        if (color > 0xFFFFFF)
            color = 0xFFFFFF;
        if (color < 0x000000)
            color = 0x000000;
        return color;
    }

    /**
     * 创建并返回一个表示无效软键位置的异常
     * @param position 无效的位置值
     * @return 异常对象
     */
    private IllegalArgumentException invalidPositionException(int position) {
        return new IllegalArgumentException("The position '" + String.valueOf(position) + "' is not valid.\n" +
                "Valid positions lie within the range of 0 to " + String.valueOf(3) + ".\n" +
                "Using the constants prefixed with 'POSITION_' is recommended.");
    }
}
