/*
 * Wraps one string set in the constructor; there is no setter, so getText returns that same value.
 */
package com.lanraren.fbaprint;

    public class TextHolder{
        private String text;

        public TextHolder(String text){
            this.text = text;
        }
        public String getText(){
            return  text;
        }

}
