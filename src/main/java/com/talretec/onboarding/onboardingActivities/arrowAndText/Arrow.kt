/*
 * Draws a pointer at the screen's top-left corner, expressed in this view's coordinates: a radial
 * shade centred there and an arrow whose tip sits one size unit from it, with its body turned
 * toward the canvas interior. Everything is recomputed in each onDraw from the view's screen
 * position and the canvas size. In the layout editor the point moves to the canvas centre.
 */
package com.talretec.onboarding.onboardingActivities.arrowAndText

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RadialGradient
import android.graphics.Shader
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos

class Arrow(c: Context, set: AttributeSet?) : View(c, set) {
    private val paintFill: Paint by lazy {
        val paint = Paint()
        paint.color = c.resources.getColor(com.talretec.R.color.bar_color)
        paint.style = Paint.Style.FILL
        paint
    }
    private val paintStroke: Paint by lazy {
        val paint = Paint()
        paint.color = 0x8f000000.toInt()
        val strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, context.resources.displayMetrics)
        paint.strokeWidth = strokeWidth
        paint.style = Paint.Style.STROKE
        paint
    }
    val maxUnit: Float by lazy {
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, context.resources.displayMetrics)
    }
    override fun onDraw(c: Canvas) {
        super.onDraw(c)
        var x = 0
        var y = 0
        val location = intArrayOf(0,0)
        getLocationOnScreen(location)
        // Negating the view's screen position gives the screen origin in view coordinates: a view
        // at (0, 72) yields (0, -72).
        x -= location[0]
        y -= location[1]
        if (isInEditMode){
            x = c.width / 2
            y = c.height / 2
        }
        //draw circle
        val dx = if(x>c.width/2){x}else{c.width-x}
        val dy = if(y>c.height/2){y}else{c.height-y}
        val farthest = Math.sqrt((dx*dx).toDouble()+dy*dy).toInt()
        val myShader = RadialGradient(x.toFloat(), y.toFloat(), (if (c.width > c.height) c.height else c.width).toFloat() / 2f,
            0xffffff, 0x7f000000, Shader.TileMode.CLAMP)
        val paint = Paint()
        paint.isDither = true
        paint.shader = myShader
        c.drawCircle(x.toFloat(),y.toFloat(),farthest.toFloat(), paint)
        // The angle turns the upward arrow's body toward the interior: -45 for left/top, 225 for
        // left/bottom, 45 for right/top and 135 for right/bottom.
        var angle = 45
        var side : Int
        if(x < c.width/2){
            side = (abs(c.width-x)/cos(angle* PI /180.0)).toInt()
            if(y<c.height/2){
                angle*=-1
            }else{
                angle*=5
            }
        }
        else{
            side = (abs(x)/cos(angle* PI /180.0)).toInt()
            if(y<c.height/2){

            }else{
                angle*=3
            }
        }
        // With x = 0 on a 1080px canvas, side ≈ 1527 is capped to 810, so unit = 810·0.2/1.5 = 108
        // before the maxUnit cap applies.
        if(side> c.width *.75){
            side = (c.width *.75).toInt()
        }
        var unit : Float = (side*(.2/1.5)).toFloat()
        if(unit > maxUnit){ unit = maxUnit }
        val arrow = Path().apply {
            moveTo(x.toFloat(),y +unit)
            rLineTo(3*unit,2.5f*unit)
            rLineTo(-2*unit,0f)
            rLineTo(0f,4*unit)
            rLineTo(-2*unit,0f)
            rLineTo(0f,-4*unit)
            rLineTo(-2*unit,0f)
            rLineTo(3*unit,-2.5f*unit)
            close()
        }
        // Translating, rotating about the shifted point and translating back amounts to a rotation
        // by angle about (x, y).
        val matrix = Matrix()
        val offset = side*2f
        matrix.setTranslate(offset,offset)
        matrix.postRotate(angle.toFloat(),x+offset,y+offset)
        matrix.postTranslate(-offset,-offset)
        arrow.transform(matrix)
        c.drawPath(arrow,paintFill)
        c.drawPath(arrow,paintStroke)
    }
}
