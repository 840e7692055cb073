/* Stand-in for cn.iwgang.countdownview.DynamicConfig (CountdownView library, not served by Maven Central): which time fields show. */
package cn.iwgang.countdownview;

public class DynamicConfig {
    final boolean showDay;
    final boolean showHour;
    final boolean showMinute;
    final boolean showSecond;
    final boolean showMillisecond;

    private DynamicConfig(Builder builder) {
        this.showDay = builder.showDay;
        this.showHour = builder.showHour;
        this.showMinute = builder.showMinute;
        this.showSecond = builder.showSecond;
        this.showMillisecond = builder.showMillisecond;
    }

    public static class Builder {
        private boolean showDay;
        private boolean showHour = true;
        private boolean showMinute = true;
        private boolean showSecond = true;
        private boolean showMillisecond;

        public Builder setShowDay(Boolean show) {
            this.showDay = show;
            return this;
        }

        public Builder setShowHour(Boolean show) {
            this.showHour = show;
            return this;
        }

        public Builder setShowMinute(Boolean show) {
            this.showMinute = show;
            return this;
        }

        public Builder setShowSecond(Boolean show) {
            this.showSecond = show;
            return this;
        }

        public Builder setShowMillisecond(Boolean show) {
            this.showMillisecond = show;
            return this;
        }

        public DynamicConfig build() {
            return new DynamicConfig(this);
        }
    }
}
